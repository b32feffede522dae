/*
 * Calls MainDao against a local server and prints each result rather than asserting it, ending
 * with a download whose contents are read back from disk.
 */
package com.solmelio.gansu;

import com.solmelio.gansu.common.network.http.RequestConfig;
import com.solmelio.gansu.dao.manager.AppConfigManager;
import com.solmelio.gansu.dao.model.params.main.ChannelListParams;
import com.solmelio.gansu.dao.model.params.main.NewsVersionParams;
import com.solmelio.gansu.dao.model.params.main.VersionUpdateParams;
import com.solmelio.gansu.dao.remote.MainDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

/** The README's example: a caller of MainDao against the stand-in portal in stubs/portal. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The base URL ends in /, so relative paths such as json/version.json resolve directly
        // beneath it.
        RequestConfig config = new RequestConfig("http://127.0.0.1:8000/");
        // The same config goes into the process-wide manager and to the DAO, so both see one base
        // URL.
        AppConfigManager.getInstance().setConfig(config);
        MainDao dao = new MainDao(RuntimeEnvironment.getApplication(), config);

        var runType = dao.loadRunType();
        System.out.println("loadRunType: " + runType._success + " " + runType.getRunType());
        // The jsonPath names a static JSON file under the base URL.
        var channels = dao.loadChannelList(new ChannelListParams("json/channel/list.json"));
        System.out.println("loadChannelList: " + channels._success + " id " + channels.getId() + " " + channels.getList());
        var version = dao.checkVersionUpdate(new VersionUpdateParams("json/version.json"));
        System.out.println("checkVersionUpdate: " + version._success + " " + version.getData());
        var news = dao.loadNewsVersion(new NewsVersionParams("json/newsVersion.json"));
        System.out.println("loadNewsVersion: " + news._success + " c=" + news.getC() + " s=" + news.getS() + " l=" + news.getL());
        // A fresh temporary directory, so welcome.txt does not exist before the download.
        Path file = Files.createTempDirectory("example").resolve("welcome.txt");
        // With a null listener, nothing reports progress. A failed download leaves no file, so
        // readString below would throw.
        boolean done = dao.downloadFile(file.toString(), "files/welcome.txt", null);
        System.out.println("downloadFile: " + done + " " + Files.readString(file));
    }
}
