/*
 * Static helpers that each pass one call straight to a platform API: reading from a media parser
 * input, casting to its reader type, building a tracing config and setting gesture exclusion
 * rectangles.
 */
package androidx.tracing;

import android.media.MediaParser.InputReader;
import android.webkit.TracingConfig;

import androidx.media3.ui.DefaultTimeBar;

import java.util.List;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ int m(InputReader m, byte[] bArr, int i, int i2) {
        // Returns the reader's own result for reading up to i2 bytes into bArr from offset i.
        return m.read(bArr, i, i2);
    }

    public static /* synthetic */ InputReader m(Object obj) {
        // Throws ClassCastException when obj is some other type.
        return (InputReader) obj;
    }

    public static /* synthetic */ TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static /* synthetic */ void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }
}
