/*
 * Sends a sign-up form through AndroidMultiPartEntity to the test server's /vidimap_signup
 * endpoint and checks two results: the non-ASCII user name comes back unchanged in the first
 * UserSignUp row, and the last byte count the entity reported equals its content length.
 */
package earth.odi.service.util;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import earth.odi.service.AppTestCase;

import static org.junit.Assert.assertEquals;

public class AndroidMultiPartEntityTest extends AppTestCase {
    @Test
    public void reportsTheBytesItWritesAndItsUtf8PartsArriveIntact() throws Exception {
        List<Long> reported = new ArrayList<>();
        // The entity's listener puts its counts into reported; only the final one is checked,
        // against the length of the whole entity.
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(reported::add);
        String[][] parts = {{"signUserName", "김철수 Kim"}, {"signEmail", "kim@mail.com"}, {"signUserID", "kimcs"},
                {"signPassword", "pass1234"}, {"snsFrom", "FB"}, {"snsUID", "1"}, {"snsProfileURL", ""}, {"snsToken", "t"}};
        // Each part is a UTF-8 StringBody, so the mixed Hangul and Latin name has to survive
        // encoding and the server's decoding to pass the first assertion.
        for (String[] p : parts) entity.addPart(p[0], new StringBody(p[1], Charset.forName("UTF-8")));
        HttpPost post = new HttpPost(server.baseUrl() + "/vidimap_signup");
        post.setEntity(entity);

        JSONObject row = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()))
                .getJSONArray("UserSignUp").getJSONObject(0);

        assertEquals("김철수 Kim", row.getString("UserName"));
        assertEquals(entity.getContentLength(), (long) reported.get(reported.size() - 1));
    }
}
