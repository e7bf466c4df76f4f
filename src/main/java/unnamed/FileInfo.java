package unnamed;

/** What the attachment request tells the server about a file: its MD5, size in bytes and MIME type. */
public class FileInfo {
    private final String md5, size, documentType;

    public FileInfo(String md5, String size, String documentType) {
        this.md5 = md5;
        this.size = size;
        this.documentType = documentType;
    }

    public String getMd5() {
        return md5;
    }

    public String getSize() {
        return size;
    }

    public String getDocumentType() {
        return documentType;
    }
}
