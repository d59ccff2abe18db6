/* Stand-in for pdfviewpager's file helper (can't be had; kept under its callers' names): the file name a URL is saved under. */
package es.voghdev.pdfviewpager.library.c;

public class b {

    /**
     * The last path segment of the URL, without its query: "http://h/doc/a.pdf?x=1" gives "a.pdf".
     */
    public static String a(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
