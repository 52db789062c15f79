package pelvarix;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a VAST document from a stream into a VastModel. The stream is closed after one parse, so
 * each instance parses only once.
 */
public class VastParser {

    public InputStream inputStream;

    /**
     * Constructs a <code>VastParser</code> instance
     */
    public VastParser( InputStream inputStream) {
        this.inputStream = inputStream ;
    }

    /**
     * Constructs a <code>VastParser</code> instance
     */
    public VastParser(String vastStr) {
        try {
            Log.d("VASTUtility", "vastStr : "+ vastStr);
            inputStream = new ByteArrayInputStream(vastStr.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Gets the text content of the specified node
     * @param node Instance of <code>Node</code> from W3C DOM
     * @return Text content of the node as a string. Whitespace is stripped.
     */
    private String getNodeText(Node node) {
        if(node != null) {
            String nodeStr = node.getTextContent();
            if(nodeStr != null) {
                nodeStr = nodeStr.trim();
            }
            return nodeStr;
        }

        return "";
    }

    /**
     * Version is copied only when the attribute exists; otherwise the model is left unchanged.
     */
    private void parseVersion(Node vastNode, VastModel vast) {
        NamedNodeMap nodeMap = vastNode.getAttributes();
        if(nodeMap.getNamedItem("version") != null) {
            String versionStr = nodeMap.getNamedItem("version").getNodeValue();
            if(versionStr != null) {
                versionStr = versionStr.trim();
            }
            vast.setVersion(versionStr);
        }
    }

    /**
     * Each MediaFile element adds one entry. Absent attributes are passed as null and present ones
     * are trimmed, so the model must accept null delivery, width, height and apiFramework.
     */
    private void parseMediaFiles(NodeList mediaFiles, VastModel vast) {

        Log.d("VASTUtility", "mediaFile.length : "+ mediaFiles.getLength());
        for(int i=0; i<mediaFiles.getLength();i++) {
            Node node = mediaFiles.item(i);
            String medaiFileURL = node.getTextContent();

            if(medaiFileURL != null) {
                medaiFileURL = medaiFileURL.trim();
            }

            NamedNodeMap nodeMap = node.getAttributes();
            String delivery = null;
            String width = null;
            String height = null;
            String apiFramework = null;
            if(nodeMap.getNamedItem("delivery") != null) {
                delivery = nodeMap.getNamedItem("delivery").getNodeValue();
                if(delivery != null) {
                    delivery = delivery.trim();
                }
            }

            if(nodeMap.getNamedItem("width") != null) {
                width = nodeMap.getNamedItem("width").getNodeValue();
                if(width != null) {
                    width = width.trim();
                }
            }

            if(nodeMap.getNamedItem("height") != null) {
                height = nodeMap.getNamedItem("height").getNodeValue();
                if(height != null) {
                    height = height.trim();
                }
            }

            if(nodeMap.getNamedItem("apiFramework") != null) {
                apiFramework = nodeMap.getNamedItem("apiFramework").getNodeValue();
                if(apiFramework != null) {
                    apiFramework = apiFramework.trim();
                }
            }


            vast.addMediaFile(delivery, width, height, medaiFileURL, apiFramework);
        }
    }

    /**
     * The verification element block contains all measurement code from third party vendors
     */
    private void parseVerifications(NodeList verifications, VastModel vast) {
        int vLength = verifications.getLength();
        for(int i=0; i<vLength; i++) {
            Node node = verifications.item(i);

            // get a verification instance from the model
            VastModel.VerificationEntry verification = vast.obtainVerification();

            // get all sub-elements in verification
            NodeList vChildren = node.getChildNodes();

            // has verification? It's vendor parameter should be existed
            if(node.hasAttributes()) {
                // get the all attributes in the verification node
                NamedNodeMap attributes = node.getAttributes();

                // get the vendor parameter
                if (attributes.getNamedItem("vendor") != null) {
                    String vendorStr = attributes.getNamedItem("vendor").getNodeValue();
                    if (vendorStr != null) {
                        vendorStr = vendorStr.trim();
                    }
                    Log.d("VASTUtility", "vendor : "+ vendorStr);
                    verification.setVendor(vendorStr);
                }
            }

            // for each child of the verification element
            for(int j = 0; j<vChildren.getLength(); j++) {
                Node currentNode = vChildren.item(j);
                if(currentNode.getNodeType() == Node.ELEMENT_NODE) { // get the element only
                    // get the verification parameter
                    if(currentNode.getNodeName().equals("VerificationParameters")) {

                        String pStr = currentNode.getTextContent();
                        if(pStr != null) pStr = pStr.trim();
                        Log.d("VASTUtility", "verificationParameter : "+ pStr);
                        // Called once per VerificationParameters child, so several children each
                        // reach the setter in document order.
                        verification.setVerificationParameter(pStr);
                    }

                    // get all JavaScriptResource within the verification element
                    if(currentNode.getNodeName().equals("JavaScriptResource")) {
                        if(currentNode.hasAttributes()) {
                            // has attributes in it, check out the apiFramework = omid
                            NamedNodeMap tAttributes = currentNode.getAttributes();
                            // Only resources whose apiFramework is exactly "omid" are kept,
                            // compared untrimmed and case-sensitively; others are skipped.
                            if(tAttributes.getNamedItem("apiFramework") != null &&
                               "omid".equals(tAttributes.getNamedItem("apiFramework").getNodeValue())
                             ) {
                                String jsUrl = currentNode.getTextContent();
                                if(jsUrl != null) jsUrl = jsUrl.trim();
                                Log.d("VASTUtility", "jsResources : "+ jsUrl);
                                verification.addJsResource(jsUrl);
                            }
                        }
                    }
                }
            }

            // append the new found verification, including jsResource and parameter in to list
            vast.addVerification(verification);
        }
    }

    /**
     * One entry per Tracking element; event and offset are null when their attribute is absent.
     */
    private void parseTrackings(NodeList trackings, VastModel vast) {

        Log.v("VASTUtility", "tracking.length : "+ trackings.getLength());
        int tLength = trackings.getLength();
        for(int i = 0; i< tLength; i++) {
            Node node = trackings.item(i);
            String trackingURL = node.getTextContent();
            if(trackingURL != null) {
                trackingURL = trackingURL.trim();
            }

            NamedNodeMap nodeMap = node.getAttributes();

            String event = null;
            String offset = null;
            if(nodeMap.getNamedItem("event") != null) {
                event = nodeMap.getNamedItem("event").getNodeValue();
                if(event != null) {
                    event = event.trim();
                }
            }
            if(nodeMap.getNamedItem("offset") != null) {
                offset = nodeMap.getNamedItem("offset").getNodeValue();
                if(offset != null) {
                    offset = offset.trim();
                }
            }

            vast.addTracking(event, offset, trackingURL);
        }
    }

    /**
     * Fills and returns the given model. Tags are searched across the whole document, so elements
     * from every Ad and Creative are merged into one model. On a configuration, XML or I/O error a
     * fresh empty VastModel is returned instead, discarding anything already written into the
     * argument.
     */
    public VastModel parse(VastModel vast) throws IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // reject DOCTYPE declarations so external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Parsers without the DOCTYPE feature at least keep entity references unexpanded.
            factory.setExpandEntityReferences(false);
        }
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Only the three checked exceptions below become an empty model; unchecked ones
            // propagate to the caller.
            Document document = builder.parse(inputStream);

            // VAST
            NodeList vastNodes = document.getElementsByTagName("VAST");

            // parsing version.
            if(vastNodes!=null && vastNodes.getLength()==1) {
                // Version, InLine, Duration, VASTAdTagURI, Error and ClickThrough are read only
                // when exactly one such element exists; two or more are ignored just like none.
                parseVersion(vastNodes.item(0), vast);
            }

            // InLine
            NodeList adNodes = document.getElementsByTagName("InLine");

            if(adNodes != null && adNodes.getLength()==1) {
                vast.markInLine();
            }

            // get all the media files from document object.
            NodeList mediaFiles = document.getElementsByTagName("MediaFile");
            if(mediaFiles!=null && mediaFiles.getLength()>0) {
                parseMediaFiles(mediaFiles, vast);
            }

            // get all trackings from document object.
            NodeList trackings = document.getElementsByTagName("Tracking");
            if(trackings!=null && trackings.getLength()>0) {
                parseTrackings(trackings, vast);
            }

            // parsing duration of video.
            NodeList durationNodes = document.getElementsByTagName("Duration");
            if(durationNodes!=null && durationNodes.getLength()==1) {
                vast.setDuration(getNodeText(durationNodes.item(0)));
            }

            // parsing adTagUri of video.
            NodeList adTagUriNodes = document.getElementsByTagName("VASTAdTagURI");
            if(adTagUriNodes!=null && adTagUriNodes.getLength()==1) {
                vast.setAdTagUri(getNodeText(adTagUriNodes.item(0)));
            }

            // parsing error of video.
            NodeList errorNodes = document.getElementsByTagName("Error");
            if(errorNodes!=null && errorNodes.getLength()==1) {
                vast.addError(getNodeText(errorNodes.item(0)));
            }

            // parsing impression of video.
            NodeList impressionNodes = document.getElementsByTagName("Impression");
            // Impression and ClickTracking keep every element in document order, including ones
            // with empty text.
            if(impressionNodes!=null && impressionNodes.getLength()>0) {
                int impressionSize = impressionNodes.getLength();
                for(int i=0; i<impressionSize; i++) {
                    vast.addImpression(getNodeText(impressionNodes.item(i)));
                }
            }

            // parsing click tracking of video.
            NodeList clickTrackingNodes = document.getElementsByTagName("ClickTracking");
            if(clickTrackingNodes!=null && clickTrackingNodes.getLength()>0) {
                int clickTrackingSize = clickTrackingNodes.getLength();
                for(int i=0; i<clickTrackingSize; i++) {
                    vast.addClickTracking(getNodeText(clickTrackingNodes.item(i)));
                }
            }

            // parsing click through of video.
            NodeList clickThroughNodes = document.getElementsByTagName("ClickThrough");
            if(clickThroughNodes!=null && clickThroughNodes.getLength()==1) {
                vast.setClickThrough(getNodeText(clickThroughNodes.item(0)));
            }

            // parsing verifications of video.
            NodeList verificationNodes = document.getElementsByTagName("Verification");
            if( verificationNodes!=null && verificationNodes.getLength()>0 ) {
                parseVerifications(verificationNodes, vast);
            }

            Log.d("VASTUtility", "vast.wrapper : "+ vast.isWrapper());
            Log.d("VASTUtility", "vast.errors.size : "+ vast.getErrors().size());
            Log.d("VASTUtility", "vast.duration : "+ vast.getDuration());
            Log.d("VASTUtility", "vast.videoClick : "+ vast.getClickThrough());
            Log.d("VASTUtility", "vast.impressions.size : "+ vast.getImpressions().size());
            Log.d("VASTUtility", "vast.mediaFiles.size : "+ vast.getMediaFiles().size());
            Log.d("VASTUtility", "vast.trackings.size : "+ vast.getTrackings().size());
            Log.d("VASTUtility", "vast.videoTrackings.size : "+ vast.getClickTrackings().size());
            Log.d("VASTUtility", "vast.verification.size : "+ vast.getVerifications().size());
            if(vast.getVerification() != null) Log.d("VASTUtility", "vast.verification.jsResources.size : "+ vast.getVerification().getJsResources().size());

        } catch (ParserConfigurationException e) {
            Log.e("VASTUtility", e.getMessage(), e);
            return new VastModel();
        } catch (SAXException e) {
            Log.e("VASTUtility", e.getMessage(), e);
            return new VastModel();
        } catch (IOException e) {
            Log.e("VASTUtility", e.getMessage(), e);
            return new VastModel();
        } finally {
            // The stream is closed even after a failure; an exception from close propagates as
            // IOException.
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return vast;
    }
}
