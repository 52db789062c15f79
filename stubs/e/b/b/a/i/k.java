// Stand-in for the Drive Android API's MetadataChangeSet and its Builder: only the title is kept.
package e.b.b.a.i;

public class k {
    final String title;

    k(String title) {
        this.title = title;
    }

    public static class a {
        private String title;

        /** setTitle */
        public a b(String title) {
            this.title = title;
            return this;
        }

        /** setMimeType */
        public a a(String mimeType) {
            // Dropped here; Drive keeps the MIME type.
            return this;
        }

        /** setStarred */
        public a a(boolean starred) {
            return this;
        }

        /** build */
        public k a() {
            return new k(title);
        }
    }
}
