/* Stand-in for pdfviewpager's file download (can't be had; kept under its callers' names): only its listener is used. */
package es.voghdev.pdfviewpager.library.b;

public interface a_2 {

    /**
     * a(url, destinationPath) when the file is saved, a(exception) when the download fails,
     * a(progress, total) in bytes as it goes.
     */
    interface a_3 {
        void a(String url, String destinationPath);

        void a(Exception exception);

        void a(int progress, int total);
    }
}
