/*
 * Collects what the VAST documents of one ad declare: media files, tracking events, error,
 * impression and click URLs, and verification entries. Adds only append, so entries from every
 * wrapper and from the inline document pile up in the order they are fed in. Wrapper state is the
 * ad tag URI, the inLine flag and a set of visited wrapper URLs. Times are "HH:mm:ss(.SSS)"
 * strings, turned into milliseconds only when asked for. Error URLs have their [ERRORCODE] macro
 * filled in from a VastError only when they are read.
 */
package pelvarix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the VAST documents of one ad say, gathered over its wrappers and its inline document
 */
public class VastModel {

    /** VAST 3 error codes */
    public enum VastError {
        /**
         * Each constant carries its numeric code, which getErrorUrls puts in place of the
         * [ERRORCODE] macro.
         */
        GENERAL_WRAPPER_ERROR(300), WRAPPER_TIMEOUT(301), WRAPPER_LIMIT_REACHED(302), NO_AD_RESPONSE_AFTER_WRAPPERS(303),
        GENERAL_LINEAR_ERROR(400), MEDIA_FILE_NOT_FOUND(401), MEDIA_FILE_TIMEOUT(402),
        MEDIA_FILE_NOT_SUPPORTED_RUNTIME(405), UNDEFINED_ERROR(900), GENERAL_VPAID_ERROR(901);

        public final int code;

        VastError(int code) {
            this.code = code;
        }
    }

    /**
     * An inner, non-static class, so each event reads the owning model's duration when
     * getOffsetMillis runs, not when it was added. A percentage offset resolved before setDuration
     * therefore yields 0.
     */
    public class TrackingEvent {
        public final String event;
        public final String offset;
        public final String url;

        TrackingEvent(String event, String offset, String url) {
            this.event = event;
            this.offset = offset;
            this.url = url;
        }

        public String getEvent() {
            return event;
        }

        public String getOffset() {
            return offset;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The offset as a time ("HH:mm:ss.SSS") or as a percentage of the duration, in milliseconds
         */
        public long getOffsetMillis() {
            if (offset != null && offset.endsWith("%")) {
                // Example: offset "25%" with duration "00:00:30" gives 25 * 30000 / 100 = 7500 ms.
                // A non-numeric part such as "abc%" throws NumberFormatException.
                return (long) (Double.parseDouble(offset.substring(0, offset.length() - 1)) * toMillis(duration) / 100);
            }
            // A null offset returns 0 here. An offset like "00:00:05" gives 5000.
            return toMillis(offset);
        }

        @Override
        public String toString() {
            return event + "@" + offset + " " + url;
        }
    }

    public static class MediaFile {
        public final String delivery;
        public final String width;
        public final String height;
        public final String url;
        public final String apiFramework;

        MediaFile(String delivery, String width, String height, String url, String apiFramework) {
            this.delivery = delivery;
            this.width = width;
            this.height = height;
            this.url = url;
            this.apiFramework = apiFramework;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Matches "VPAID" in any letter case. A null apiFramework gives false.
         */
        public boolean isVpaid() {
            return "VPAID".equalsIgnoreCase(apiFramework);
        }
    }

    /**
     * A static and mutable holder. The instances obtainVerification returns are not stored in the
     * model until addVerification is called.
     */
    public static class VerificationEntry {
        public String vendor;
        public String verificationParameter;
        public final List<String> jsResources = new ArrayList<>();

        public String getVendor() {
            return vendor;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public String getVerificationParameter() {
            return verificationParameter;
        }

        public void setVerificationParameter(String verificationParameter) {
            this.verificationParameter = verificationParameter;
        }

        public List<String> getJsResources() {
            return jsResources;
        }

        public void addJsResource(String url) {
            jsResources.add(url);
        }
    }

    public String version;
    public String txId;
    public String duration;
    public String adTagUri;
    public String clickThrough;
    public boolean inLine;
    public final List<MediaFile> mediaFiles = new ArrayList<>();
    public final List<TrackingEvent> trackings = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> impressions = new ArrayList<>();
    public final List<String> clickTrackings = new ArrayList<>();
    public final List<VerificationEntry> verifications = new ArrayList<>();
    /**
     * A set, so a wrapper URL added twice counts once in getWrapperCount.
     */
    public final Set<String> visitedWrappers = new HashSet<>();

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }

    public void markInLine() {
        inLine = true;
    }

    public boolean isInLine() {
        return inLine;
    }

    /**
     * Once markInLine has been called, this is false even if an ad tag URI was also set.
     */
    public boolean isWrapper() {
        return !inLine && adTagUri != null;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * "HH:mm:ss" or "HH:mm:ss.SSS" in milliseconds; 0 when there is none
     */
    public long toMillis(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        // Each colon-separated part multiplies the running total by 60, so "00:01:30.5" gives (0 *
        // 60 + 1) * 60 + 30.5 = 90.5 seconds, which is 90500 ms. A bare "30" gives 30000. A
        // non-numeric part throws NumberFormatException.
        String[] parts = time.split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        // Rounds to the nearest millisecond, so 1.0005 seconds becomes 1001.
        return Math.round(seconds * 1000);
    }

    public String getWrapperAdTagUri() {
        return adTagUri;
    }

    public void setAdTagUri(String adTagUri) {
        this.adTagUri = adTagUri;
    }

    public void addVisitedWrapper(String url) {
        visitedWrappers.add(url);
    }

    public boolean isWrapperVisited(String url) {
        return visitedWrappers.contains(url);
    }

    public int getWrapperCount() {
        return visitedWrappers.size();
    }

    public void addMediaFile(String delivery, String width, String height, String url, String apiFramework) {
        mediaFiles.add(new MediaFile(delivery, width, height, url, apiFramework));
    }

    /**
     * Returns the live list itself. Any change a caller makes alters the model.
     */
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * The media file to play: the first one, null when there is none
     */
    public MediaFile getMediaFile() {
        // The first one in the order the files were added, with no choice by size, delivery or API
        // framework.
        return mediaFiles.isEmpty() ? null : mediaFiles.get(0);
    }

    public void addTracking(String event, String offset, String url) {
        trackings.add(new TrackingEvent(event, offset, url));
    }

    public List<TrackingEvent> getTrackings() {
        return trackings;
    }

    /**
     * Matching is exact and case-sensitive, and events with a null name are skipped. Each call
     * builds a new list.
     */
    public List<TrackingEvent> getTrackingEvents(String event) {
        List<TrackingEvent> events = new ArrayList<>();
        for (TrackingEvent tracking : trackings) {
            if (tracking.event != null && tracking.event.equals(event)) {
                events.add(tracking);
            }
        }
        return events;
    }

    public List<TrackingEvent> getProgressEvents() {
        return getTrackingEvents("progress");
    }

    public void addError(String url) {
        errors.add(url);
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * The error URLs with the [ERRORCODE] macro filled in
     */
    public List<String> getErrorUrls(VastError error) {
        List<String> urls = new ArrayList<>();
        for (String url : errors) {
            // Replaces every occurrence, so "e?code=[ERRORCODE]" with MEDIA_FILE_NOT_FOUND becomes
            // "e?code=401". The stored URLs stay unchanged.
            urls.add(url.replace("[ERRORCODE]", String.valueOf(error.code)));
        }
        return urls;
    }

    public void addImpression(String url) {
        impressions.add(url);
    }

    public List<String> getImpressions() {
        return impressions;
    }

    public void addClickTracking(String url) {
        clickTrackings.add(url);
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public VerificationEntry obtainVerification() {
        return new VerificationEntry();
    }

    public void addVerification(VerificationEntry verification) {
        verifications.add(verification);
    }

    public List<VerificationEntry> getVerifications() {
        return verifications;
    }

    /**
     * The last verification found, null when there is none
     */
    public VerificationEntry getVerification() {
        // The last one added, which for entries added across wrappers is the one fed in most
        // recently.
        return verifications.isEmpty() ? null : verifications.get(verifications.size() - 1);
    }
}
