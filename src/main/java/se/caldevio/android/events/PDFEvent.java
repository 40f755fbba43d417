package se.caldevio.android.events;

import java.io.File;

/**
 * State of a PDF document download (FileManager). The file is set only with SUCCESS.
 */
public class PDFEvent extends StateEvent {
    private final String documentId;
    private final File file;

    public PDFEvent(State state, String documentId) {
        this(state, documentId, null);
    }

    public PDFEvent(State state, String documentId, File file) {
        super(state);
        this.documentId = documentId;
        this.file = file;
    }

    public String getDocumentId() {
        return documentId;
    }

    public File getFile() {
        return file;
    }
}
