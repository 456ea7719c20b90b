/*
 * Holds package-private string constants for analytics, ad and app identifiers.
 */
package spider.solitaire.classic;

class Keys {
    static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXXX-X";
    static final String ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    static final String APP_ID = "";
}
