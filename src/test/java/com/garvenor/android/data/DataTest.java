/*
 * Robolectric tests of the META storage path: JSON items are built as strings, stored through
 * AllParser and read back through MetaDaoManager's queries, checking which items each query keeps,
 * in what order, and how MetaParser maps the server's fields. Most tests start from storeThree,
 * whose three items differ in tags, versions and pub_time so that orderings can be told apart.
 */
package com.garvenor.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garvenor.android.data.model.Meta;
import com.garvenor.android.parser.AllParser;
import com.garvenor.android.parser.MetaParser;
import com.garvenor.android.worthbuy.TestSupport;
import com.garvenor.android.worthbuy.util.Persist;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * tags is pasted in raw, so it must be JSON array text such as "[3,15]"; the url ends in the
     * cid followed by ".html".
     */
    private static String item(long cid, String title, long version, long pubTime, String tags) {
        return "{\"entry_id\":" + cid + ",\"title\":\"" + title + "\",\"ctype\":1,\"latest_version\":" + version
                + ",\"pub_time\":" + pubTime + ",\"url\":\"https://www.example.com/" + cid + ".html\",\"tags\":" + tags + "}";
    }

    /** Stores items 1 "耳机" in |3|, 2 "书桌" in |13| and 3 "耳机套" in |3| and |15|. */
    private void storeThree() throws Exception {
        // Versions are 5, 6, 7 and pub_times 100, 300, 200 for cids 1, 2, 3, so ordering by
        // pub_time gives 2, 3, 1.
        AllParser.parserMetas(context, new JSONArray("[" + item(1, "耳机", 5, 100, "[3]") + ","
                + item(2, "书桌", 6, 300, "[13]") + "," + item(3, "耳机套", 7, 200, "[3,15]") + "]"));
    }

    private static List<Long> cids(List<Meta> metas) {
        List<Long> cids = new ArrayList<>();
        for (Meta meta : metas) {
            cids.add(meta.getCid());
        }
        return cids;
    }

    @Test
    public void metaParserReadsTheServerFields() throws Exception {
        Meta meta = new MetaParser().parse("{\"entry_id\":7,\"title\":\"t\",\"pic\":\"p.jpg\",\"tags\":[3,15],\"flag\":\"01\","
                + "\"author\":\"{\\\"name\\\":\\\"a\\\"}\",\"pub_time\":9,\"latest_version\":4,\"gtype\":3}");
        assertEquals(Long.valueOf(7), meta.getCid());
        // Each tag id becomes |id| plus a comma, so [3,15] gives "|3|,|15|,"; the pipes let a
        // category query for 3 miss 13 and 15.
        assertEquals("|3|,|15|,", meta.getCategory());
        assertEquals("p.jpg", meta.getPics());
        assertEquals("01", meta.flag);
        assertNull(meta.getCtype());
        assertNull(meta.getNid());
        assertEquals(Integer.valueOf(3), meta.getGtype());
        assertEquals("", new MetaParser().parse(new JSONObject("{\"tags\":[]}")).getCategory());
    }

    @Test
    public void parserListsSkipWhatIsNotAnObjectAndKeepKeys() throws Exception {
        MetaParser parser = new MetaParser();
        assertEquals(Arrays.asList(1L, 2L), cids(parser.parseList(new JSONArray("[{\"entry_id\":1},5,{\"entry_id\":2}]"))));
        assertNull(parser.parseList("not json"));
        assertNull(parser.parseList((JSONArray) null));
        Map<String, Meta> keyed = parser.parseList(new JSONObject("{\"a\":{\"entry_id\":4},\"b\":1}"));
        assertEquals(1, keyed.size());
        assertEquals(Long.valueOf(4), keyed.get("a").getCid());
        // An empty object gives null, not an empty map; the "b":1 member above is dropped just as
        // the bare 5 in the array is.
        assertNull(parser.parseList(new JSONObject("{}")));
    }

    @Test
    public void allParserStoresAnArrayAndOnlyNewOrChangedSingleItems() throws Exception {
        storeThree();
        assertEquals(3, MetaDaoManager.getMetaCount(context));

        MetaDaoManager.removeAllMetas(context);
        JSONObject one = new JSONObject("{\"entry_id\":9,\"title\":\"旧\",\"latest_version\":1}");
        // A single object is stored on its own, and the count kept in Persist under METAS_COUNT
        // becomes 1.
        AllParser.parserMetas(context, one);
        assertEquals(1, Persist.getLong(MetaDaoManager.METAS_COUNT, -1));
        one.put("title", "新");
        AllParser.parserMetas(context, one);
        assertEquals("旧", MetaDaoManager.getByCid(context, 9).getTitle());
        one.put("latest_version", 2);
        // Only raising the version to 2 lets the changed title replace the stored one.
        AllParser.parserMetas(context, one);
        assertEquals("新", MetaDaoManager.getByCid(context, 9).getTitle());
    }

    @Test
    public void categoryAndTitleQueries() throws Exception {
        storeThree();
        // Tag 3 matches cids 1 and 3 but not cid 2's 13; the result runs newest pub_time first,
        // 200 before 100.
        assertEquals(Arrays.asList(3L, 1L), cids(MetaDaoManager.getMetaByCategoryId(context, "3")));
        assertEquals(Arrays.asList(2L, 3L, 1L), cids(MetaDaoManager.getMetaByCategoryId(context, "")));
        assertEquals(Arrays.asList(3L, 1L), cids(MetaDaoManager.getMetaByTitle(context, "耳机")));
        // 3, 2, 1 is not the pub_time order; it agrees with descending cid and descending version
        // alike.
        assertEquals(Arrays.asList(3L, 2L, 1L), cids(MetaDaoManager.getAllMeta(context)));
    }

    @Test
    public void cidQueriesKeepTheGivenOrderAndSkipMissingZeroAndCtypeZero() throws Exception {
        storeThree();
        // Setting cid 2's ctype to 0 and updating the row makes it one that the cid queries below
        // leave out.
        Meta hidden = MetaDaoManager.getByCid(context, 2);
        hidden.setCtype(0);
        DaoFactory.getMetaDao(context).update(hidden);

        // Entries may be bare numbers or objects with a cid; 0, the hidden 2 and the unstored 8
        // drop out, and the rest keep the array's order, 3 before 1.
        assertEquals(Arrays.asList(3L, 1L), cids(MetaDaoManager.getMetaByCids(context, new JSONArray("[3,0,{\"cid\":2},8,{\"cid\":1}]"))));
        assertEquals(Arrays.asList(1L, 3L), cids(MetaDaoManager.getMetaByCids(context, new String[]{"1", "", "2", "3"})));
        assertEquals("[\"8\"]", MetaDaoManager.getLoseMetaByCids(context, Arrays.asList("1", "8", "")).toString());

        // Each entry is [cid, flag]: the empty pair is skipped, and a pair without a flag gives an
        // empty flag string.
        List<Meta> flagged = MetaDaoManager.getMetaByCidsForWorth(context, new JSONArray("[[3,\"01\"],[],[1]]"));
        assertEquals(Arrays.asList(3L, 1L), cids(flagged));
        assertEquals("01", flagged.get(0).flag);
        assertEquals("", flagged.get(1).flag);

        // With a category list an item must carry one of the tags: 3 has 15 and keeps its flag, 2
        // has 13 but is hidden by ctype 0, and 1 has only 3.
        List<Meta> inCategory = MetaDaoManager.getMetaByCidsForWorth(context, new JSONArray("[[3,\"1\"],[2],[1,\"0\"]]"), "[15,13]");
        assertEquals(Arrays.asList(3L), cids(inCategory));
        assertEquals("1", inCategory.get(0).flag);
        assertEquals(Arrays.asList(1L, 3L), cids(MetaDaoManager.getMetaByCidsForWorth(context, new JSONArray("[[1],[3]]"), "[3]")));
    }

    @Test
    public void shopFeedLooksUpTheDoubledCid() throws Exception {
        // (5 << 32) + 5 is 21474836485, a cid whose high and low 32 bits are both 5; the feed's
        // cid 5 finds it, while 6 would need (6 << 32) + 6, which is not stored.
        AllParser.parserMetas(context, new JSONArray("[" + item((5L << 32) + 5, "店铺", 1, 1, "[]") + "]"));
        List<Meta> feed = MetaDaoManager.getMetasByCidsForShopFeed(context, new JSONArray("[{\"cid\":5},{\"cid\":6}]"));
        assertEquals(1, feed.size());
        assertEquals(5, feed.get(0).ext_info.optLong("cid"));
        assertNull(MetaDaoManager.getMetasByCidsForShopFeed(context, null));
    }

    @Test
    public void urlCidAndNewnessLookups() throws Exception {
        storeThree();
        // A fragment after # does not stop the match with the stored URL that lacks it, and an
        // empty URL finds nothing.
        assertEquals(Long.valueOf(1), MetaDaoManager.getByUrl(context, "https://www.example.com/1.html#diaodiao").getCid());
        assertNull(MetaDaoManager.getByUrl(context, ""));
        assertEquals("书桌", MetaDaoManager.getByCid(context, 2).getTitle());

        Meta same = new MetaParser().parse(item(1, "耳机", 5, 100, "[]"));
        // With no tags the parsed item is not new against the stored version 5; giving it the
        // category "|3|," makes it new even at the same version.
        assertEquals(false, MetaDaoManager.checkMetaIsNew(context, same));
        same.setCategory("|3|,");
        assertTrue(MetaDaoManager.checkMetaIsNew(context, same));
        // A higher version, 6 over 5, is new, and so is a cid that is not stored at all.
        assertTrue(MetaDaoManager.checkMetaIsNew(context, new MetaParser().parse(item(1, "耳机", 6, 100, "[]"))));
        assertTrue(MetaDaoManager.checkMetaIsNew(context, new MetaParser().parse(item(4, "新", 1, 1, "[]"))));
        // A stored row and an incoming item that both lack a version are the same version.
        Meta unversioned = new Meta(8L);
        unversioned.setLatest_version(null);
        DaoFactory.getMetaDao(context).insert(unversioned);
        Meta again = new Meta(8L);
        again.setLatest_version(null);
        assertEquals(false, MetaDaoManager.checkMetaIsNew(context, again));
    }

    @Test
    public void initDataBaseCopiesTheBundledDatabase() throws Exception {
        // The copied file has the schema version set and an empty META table, and the stored items
        // then go into it.
        DaoFactory.initDataBase(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DaoFactory.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "META"));
        db.close();
        storeThree();
        assertEquals(3, MetaDaoManager.getMetaCount(context));
        // Once copied, a database that opens is kept with its rows.
        DaoFactory.initDataBase(context);
        db = SQLiteDatabase.openDatabase(context.getDatabasePath(DaoFactory.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "META"));
        db.close();
    }
}
