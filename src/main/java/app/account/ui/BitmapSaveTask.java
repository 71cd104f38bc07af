/*
 * Writes a bitmap as a PNG to a file path, then notifies the callback on the main thread. When no
 * bitmap is given, it first downloads the URL synchronously with OkHttp and decodes the body, so
 * in that case run belongs on a background thread. The file write locks on AccountUtils.class, so
 * it does not interleave with other code locking the same class. The callback fires only after a
 * complete, successful write.
 */
package app.account.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.Nullable;

import app.auth.request.MainThreadPoster;
import account.util.AccountUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapSaveTask implements Runnable {
    public final String url;
    public final Bitmap bitmap;
    public final String path;
    public final @Nullable SaveCallback callback;

    public BitmapSaveTask(Bitmap bitmap, String url, String path, @Nullable SaveCallback callback) {
        this.bitmap = bitmap;
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bm = bitmap;

        // A supplied bitmap skips the download, and the URL is then unused.
        if (bm == null) {
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = new OkHttpClient().newCall(request).execute();
                InputStream  is = response.body().byteStream();
                bm = BitmapFactory.decodeStream(is);
                // The response is closed only after decoding, because the stream being read
                // belongs to its body.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                bm = null;
            }
        }

        // A failed download or an undecodable body ends the task quietly, and the callback is
        // never called.
        if (bm == null) {
            return;
        }
        boolean success = false;
        // Labeled block: every failure path breaks out before success is set, so success stays
        // false.
        success:
        {
            synchronized (AccountUtils.class) {
                File file = new File(path);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    if (!bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        break success;
                    }
                    out.flush();
                    Log.d("com.palm.id.log", "saveBitmapPng " + file.getName() + " success");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break success;
                } catch (IOException e) {
                    e.printStackTrace();
                    break success;
                }
                success = true;
            }
        }

        if (success) {
            // Posted to the main-thread handler so onSaved runs on the UI thread; the null check
            // on the callback happens there too.
            MainThreadPoster.Holder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSaved(path);
                    }
                }
            });
        }
    }
}
