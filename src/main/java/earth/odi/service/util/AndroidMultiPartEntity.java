/*
 * Sends multipart form posts through the Apache HTTP client. While the entity is written it wraps
 * the output stream, so each chunk adds to a running byte count that goes to a ProgressListener.
 * post builds such an entity from alternating name and value arguments, sends it synchronously and
 * turns the reply into a string. Because post blocks, the calls in this code make it from
 * AsyncTask.doInBackground.
 */
package earth.odi.service.util;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/** A multipart body that reports the bytes written so far while it is sent. */
public class AndroidMultiPartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The count adds up across both write methods, so the listener sees a running total
            // rather than chunk sizes: writes of 100 then 50 bytes report 100, then 150.
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes go straight to the wrapped stream, because FilterOutputStream's own array
                // write would pass the bytes on one at a time.
                out.write(b, off, len);
                listener.transferred(transferred += len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                listener.transferred(++transferred);
            }
        });
    }

    /**
     * Posts name, value pairs as a form to url, as the screens' requests do: UTF-8 text parts, a
     * File value as a file part, a null value left out, the app's User-Agent. Returns the reply
     * body, or for another status than 200 or a failed connection the error text.
     */
    public static String post(Context context, String url, Object... parts) {
        HttpPost httppost = new HttpPost(url);
        try {
            // A do-nothing listener is needed because writeTo calls the listener on every write.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(new ProgressListener() {
                @Override
                public void transferred(long num) {
                }
            });
            Charset charset = Charset.forName("UTF-8");
            // Takes the arguments as pairs, name then value, so the count must be even: ("UID",
            // "7", "KEYWORD", "a") makes two parts.
            for (int i = 0; i < parts.length; i += 2) {
                // A File becomes a file part. Any other non-null value is sent as its toString in
                // UTF-8, so numbers need no converting first.
                if (parts[i + 1] instanceof File) {
                    entity.addPart((String) parts[i], new FileBody((File) parts[i + 1]));
                } else if (parts[i + 1] != null) {
                    entity.addPart((String) parts[i], new StringBody(parts[i + 1].toString(), charset));
                }
            }
            httppost.setHeader("User-Agent", new HeaderInfo().getUserAgent(context));
            httppost.setHeader("Accept-Charset", "UTF-8");
            httppost.setEntity(entity);
            // Makes a new client for each call and runs it synchronously on the calling thread.
            HttpResponse response = new DefaultHttpClient().execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success, so a 201 or 204 also comes back as the error text.
            if (statusCode == 200) {
                return EntityUtils.toString(response.getEntity());
            }
            return "Error occurred! Http Status Code: " + statusCode;
        } catch (IOException e) {
            // The failure comes back as text instead of an exception, so callers that parse JSON
            // only fail when they parse.
            return e.toString();
        }
    }

    /**
     * Called from writeTo on whichever thread writes the body.
     */
    public interface ProgressListener {
        void transferred(long num);
    }
}
