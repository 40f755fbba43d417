/*
 * Keeps PDF documents and encrypted images on device storage. downloadDocument reports progress as
 * PDFEvents on the event bus: a file already on disk gives SUCCESS at once, a download still
 * running re-posts its stored state, and otherwise the document is fetched through FileAPI and
 * written by createFile. encryptFile and decryptImage share one AES-GCM key from the Android key
 * store, made by getKey, and one file layout: IV length, IV, then ciphertext. All callers use the
 * single instance, so statesMap is shared between them.
 */
package se.caldevio.android.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Unit;

import se.caldevio.android.events.PDFEvent;
import se.caldevio.android.events.StateEvent;
import se.caldevio.android.helpers.LogHelper;
import se.caldevio.android.kotlin.common.log.RemoteLog;
import se.caldevio.android.kotlin.file.FileAPI;
import se.caldevio.android.utils.EventBus;

public class FileManager {

    /**
     * Created when the class loads; the constructor is private, so get() always returns this one
     * object.
     */
    private static final FileManager instance = new FileManager();
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "file_encryption_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM tag length in bits; decryptImage passes it with the stored IV, and it must equal the tag
     * length used when encrypting or doFinal fails.
     */
    private static final int TAG_LENGTH = 128;
    /**
     * Maps a document's API path to the state of its running download; an entry exists only from
     * starting a fetch until either callback removes it.
     */
    private HashMap<String, StateEvent.State> statesMap = new HashMap<>();
    private FileAPI api;

    private FileManager() {
        this.api = new FileAPI();
    }

    public static FileManager get() {
        return instance;
    }

    public void downloadDocument(String documentId, Context context) {
        final String user = "/api/user";
        // The path serves only as the statesMap key and in the log; the request goes through
        // api.getDocument with the bare id. For example, id 42 gives the key
        // /api/user/documents/42.
        final String documentPath = user + "/documents/" + documentId;

        File file = createPdfFile(documentId + ".pdf", context);

        // Any file already at the target path counts as a finished download, so no request is
        // made.
        if (file.exists()) {
            LogHelper.d("PDF", "old file exists " + file);
            EventBus.getInstance().post(new PDFEvent(StateEvent.State.SUCCESS, documentId, file));
        } else {
            StateEvent.State state = statesMap.get(documentPath);

            // A download for this path is running, so its stored state, LOADING, is posted again
            // instead of starting a second request.
            if (state != null) {
                EventBus.getInstance().post(new PDFEvent(state, documentId));
            } else {
                EventBus.getInstance().post(new PDFEvent(StateEvent.State.LOADING, documentId));
                // Stored before the request, so a call arriving while it runs takes the branch
                // above.
                statesMap.put(documentPath, StateEvent.State.LOADING);
                LogHelper.d("PDF", "download file at " + documentPath + " to " + file.getPath());
                api.getDocument(documentId, data -> {
                    // createFile closes the data stream and returns null when writing fails, which
                    // is reported as ERROR.
                    File downloaded = createFile(data, file.getPath());
                    if (downloaded != null) {
                        EventBus.getInstance().post(new PDFEvent(StateEvent.State.SUCCESS, documentId, downloaded));
                    } else {
                        EventBus.getInstance().post(new PDFEvent(StateEvent.State.ERROR, documentId));
                    }
                    // Removed on success and on failure alike, so a later call can retry; after
                    // success the next call finds the file instead.
                    statesMap.remove(documentPath);
                    LogHelper.d("PDF", "file downloaded");
                    return Unit.INSTANCE;
                }, error -> {
                    EventBus.getInstance().post(new PDFEvent(StateEvent.State.ERROR, documentId));
                    statesMap.remove(documentPath);
                    RemoteLog.INSTANCE.e("PDF", "downloaded file does not exist");
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Files live in the app's external files directory under pdfs, named by document id.
     */
    private File createPdfFile(String fileName, Context context) {
        File directory = context.getExternalFilesDir("pdfs");

        return new File(directory, fileName);
    }

    /**
     * Copies the stream to filePath in 1024-byte chunks and then closes both streams. Exceptions
     * are logged, never thrown; on failure the partial file is deleted and null is returned.
     */
    private File createFile(InputStream inputStream, String filePath) {
        // Declaring the caller's stream in the try header closes it even when the FileOutputStream
        // cannot be opened.
        try (InputStream input = inputStream;
             OutputStream outputStream = new FileOutputStream(filePath)) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1)
                outputStream.write(buffer, 0, bytesRead);
            outputStream.flush();
        } catch (Exception e) {
            RemoteLog.INSTANCE.e("Error: ", e.getMessage(), e);
            if (filePath != null) {
                new File(filePath).delete();
            }
            return null;
        }
        return filePath != null ? new File(filePath) : null;
    }

    /**
     * Writes the stream to filePath encrypted with the app's key from the Android key store. The
     * file starts with the length of the IV and the IV, followed by the encrypted bytes.
     */
    public File encryptFile(String filePath, InputStream inputStream, Context context) throws IOException, GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Initialising without parameters lets the cipher choose a fresh IV for each file, which
        // getIV returns and which decryption needs again.
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        byte[] iv = cipher.getIV();
        File file = new File(filePath);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // write(int) stores only the low eight bits, so the IV length takes one byte; a
            // 12-byte IV, for example, makes the file begin with the byte 12 followed by those 12
            // bytes.
            outputStream.write(iv.length);
            outputStream.write(iv);
            // Closing the CipherOutputStream runs the final cipher step, which appends the GCM
            // tag, and also closes the file stream; inputStream is read to its end but not closed
            // here.
            try (CipherOutputStream cipherStream = new CipherOutputStream(outputStream, cipher)) {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1)
                    cipherStream.write(buffer, 0, read);
            }
        }
        return file;
    }

    /**
     * Reads a file written by encryptFile and decodes the decrypted bytes as a bitmap.
     */
    public Bitmap decryptImage(String filePath, BitmapFactory.Options options, Context context) throws IOException, GeneralSecurityException {
        byte[] data;
        try (DataInputStream inputStream = new DataInputStream(new FileInputStream(filePath))) {
            // The first byte holds the IV length written by encryptFile.
            byte[] iv = new byte[inputStream.read()];
            inputStream.readFully(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_LENGTH, iv));
            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1)
                encrypted.write(buffer, 0, read);
            // The whole ciphertext is held in memory; doFinal decrypts it and checks the GCM tag,
            // throwing a GeneralSecurityException if the bytes were altered or the key differs.
            data = cipher.doFinal(encrypted.toByteArray());
        }
        // decodeByteArray returns null when the bytes are not a supported image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The AES key kept in the Android key store, made on first use.
     */
    private SecretKey getKey() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The Android key store must be loaded, with no input stream, before its entries can be
        // read.
        keyStore.load(null);
        // The key persists under KEY_ALIAS, so later calls and later app runs reuse it.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return ((KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null)).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // GCM with no padding matches TRANSFORMATION; the key store refuses cipher modes the key
        // was not created for.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
