/*
 * Robolectric tests of how ConfigManager fetches and caches the config from a local content
 * server. serve starts a server over a data folder and points the API base URL at it.
 * dataWithConfig writes one config file into a fresh folder. request asks ConfigManager for the
 * config and polls until a new answer arrives. answers keeps every callback in order, and the
 * @After stops the server that serve started last.
 */
package com.privolor.keyboard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.privolor.keyboard.theme.utils.AppConstants;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ConfigResponse> answers = new ArrayList<>();
    private ContentServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fetchesAndCachesTheConfigAndKeepsItWhenTheServerFails() throws Exception {
        serve(ContentServer.DEFAULT_DATA);
        // ConfigResponse.load reads the cache, which is empty before the first request.
        assertTrue(ConfigResponse.load(context).isEmpty());

        request();
        assertEquals(server.baseUrl(), answers.get(0).cdn);
        assertEquals(3, answers.get(0).more_lw.size());
        assertEquals(server.baseUrl(), ConfigResponse.load(context).cdn);

        server.stop();
        // An empty JSON object still yields an answer whose pairedLW shortname is "skyparallax", a
        // value the served file does not contain.
        serve(dataWithConfig("{}"));
        request();
        assertEquals(2, answers.size());
        assertEquals("skyparallax", answers.get(1).pairedLW.shortname);

        server.stop();
        // With malformed JSON a third callback still arrives, and the cache keeps the three
        // more_lw entries from the first fetch.
        serve(dataWithConfig("{\"cdn\": [broken"));
        request();
        assertEquals(3, answers.size());
        assertEquals(3, ConfigResponse.load(context).more_lw.size());
    }

    @Test
    public void noCallbackWithoutServerOrCache() throws Exception {
        serve(folder.newFolder());
        request();
        assertTrue(answers.isEmpty());
    }

    private void serve(File data) throws Exception {
        server = new ContentServer(data);
        AppConstants.apiBaseUrl = server.start();
    }

    private File dataWithConfig(String json) throws Exception {
        File data = folder.newFolder();
        File config = new File(data, "config/" + context.getPackageName() + ".json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    private void request() throws InterruptedException {
        int before = answers.size();
        ConfigManager.get().onAvailableRequest(context, response -> answers.add(response));
        // the answer comes back through the main looper, after the IO thread has been to the server
        for (int i = 0; i < 100 && answers.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
