/*
 * Checks rules that hold apart from any screen: the input checks of CheckInfoUtility, how
 * JsonUtility turns the server's record array into RecordItemInfo objects, how the local record
 * table stores, replaces and empties records, and how NetUtilities reports a reply that lacks what
 * a call needs. The database and network calls report back through a Handler on the main looper.
 * Each test therefore records the message codes it receives and waits on them with waitFor before
 * asserting.
 */
package com.quatefen.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quatefen.memo.customerinfo.RecordItemInfo;
import com.quatefen.memo.databaseutilities.DataBaseManager;
import com.quatefen.memo.databaseutilities.RecordDBUtilities;
import com.quatefen.memo.utilities.CheckInfoUtility;
import com.quatefen.memo.utilities.JsonUtility;
import com.quatefen.memo.utilities.NetUtilities;
import com.quatefen.memo.utilities.SharedPreferenceUtility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class RulesTest extends MemoTestBase {

    @Test
    public void accountPasswordAndPhoneChecks() {
        // User names must start with a letter; two characters are enough, and a leading digit or
        // underscore fails.
        assertTrue(CheckInfoUtility.checkUserName("alice"));
        assertTrue(CheckInfoUtility.checkUserName("Z9"));
        assertFalse(CheckInfoUtility.checkUserName("9alice"));
        assertFalse(CheckInfoUtility.checkUserName("_alice"));
        // Chinese characters pass beside letters and digits, while adding the symbols !@# makes
        // the password fail.
        assertTrue(CheckInfoUtility.checkPassword("abc密码123"));
        assertFalse(CheckInfoUtility.checkPassword("abc123!@#"));
        // The accepted number has 11 digits and starts with 1; a leading 2, one digit fewer or
        // more, or a final letter each makes it fail.
        assertTrue(CheckInfoUtility.isPhoneNumber("13800000000"));
        assertFalse(CheckInfoUtility.isPhoneNumber("23800000000"));
        assertFalse(CheckInfoUtility.isPhoneNumber("1380000000"));
        assertFalse(CheckInfoUtility.isPhoneNumber("138000000001"));
        assertFalse(CheckInfoUtility.isPhoneNumber("1380000000a"));
    }

    @Test
    public void serverRecordsAreParsedAndAnEntryThatIsNoObjectIsSkipped() throws Exception {
        // The array holds one record object and the bare number 5, which the parser must skip,
        // leaving one item.
        List<RecordItemInfo> list = JsonUtility.parseRecordList(new JSONArray("[{\"id\":7,\"date\":\"2026-12-17 10:00:00\","
                + "\"username\":\"alice\",\"look\":\"3\",\"label\":\"tag\",\"word\":\"place\",\"nail\":\"n.jpg\","
                + "\"photo\":\"p.jpg\",\"voice\":\"null\"}, 5]"));
        assertEquals(1, list.size());
        RecordItemInfo info = list.get(0);
        assertEquals(7, info.getId());
        assertEquals("3", info.getLook());
        // The label field lands in getLable and the nail field in getSmallphoto; the voice string
        // "null" is kept as text, not turned into a null.
        assertEquals("tag", info.getLable());
        assertEquals("place", info.getWord());
        assertEquals("n.jpg", info.getSmallphoto());
        assertEquals("p.jpg", info.getPhoto());
        assertEquals("null", info.getVoice());
        assertEquals("2026-12-17 10:00:00", info.getDate());
    }

    @Test
    public void recordTableReplacesByIdReadsNewestFirstAndEmpties() throws Exception {
        final RecordDBUtilities db = DataBaseManager.getInstance().getRecordDBUtilities();
        // Records 1 and 2 go in first; the second insert writes id 1 again with look 5 and label
        // new.
        db.insertRecordList(Arrays.asList(record(1, "0", "null", "v1"), record(2, "1", "n2", "null")));
        RecordItemInfo changed = record(1, "5", "null", "v1");
        changed.setLable("new");
        db.insertRecordList(Arrays.asList(changed));
        // A one-element array lets the anonymous Handler change the value, since a captured local
        // must be effectively final.
        final int[] sent = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent[0] = msg.what;
            }
        };
        db.getLocalDataProxyAsync(handler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] == 6;
            }
        });
        // Still two rows, so writing id 1 again replaced its row instead of adding one; id 2 comes
        // first even though id 1 was written last.
        assertEquals(2, db.getRecordItemInfoList().size());
        assertEquals(2, db.getRecordItemInfoList().get(0).getId());
        assertEquals("new", db.getRecordItemInfoList().get(1).getLable());
        assertEquals("5", db.getRecordItemInfoList().get(1).getLook());

        db.removeAllLocalData();
        // Reset so that the wait below needs the second load's message 6, not the one already
        // seen.
        sent[0] = 0;
        db.getLocalDataProxyAsync(handler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent[0] == 6;
            }
        });
        assertTrue(db.getRecordItemInfoList().isEmpty());
    }

    @Test
    public void repliesLackingTheirCodeOrTheirRecordsAreFailures() throws Exception {
        // Port 0 lets the system pick a free port. Every request gets the same reply, which has a
        // resultcode but neither a record array nor a msg field.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"resultcode\":\"0111\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        bare.start();
        setProxyPort(bare.getAddress().getPort());
        SharedPreferenceUtility.saveUserName("alice");
        final List<Integer> sent = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what);
            }
        };
        NetUtilities.getRecordListAsync(handler);
        NetUtilities.submitRecordAsync("", "", "2", "tag", "", handler);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() == 2;
            }
        });
        bare.stop(0);
        // Both calls, the download and the submit, must report message 1.
        assertEquals(Arrays.asList(1, 1), sent);
    }
}
