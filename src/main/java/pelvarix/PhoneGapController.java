/*
 * Receives an ad's location, impression and click URLs.
 */
package pelvarix;

public interface PhoneGapController {
    void setAdLocationUrl(String adLocationUrl);

    void setImpressionUrl(String impressionUrl);

    void setClickUrl(String clickUrl);
}
