/*
 * Robolectric tests that start FillWordActivity with an "index" extra of 1, 2 or 3, type into its
 * word field, press search and check what each dictionary shows. The helpers carry the shared
 * steps: open builds and sets up the activity, search fills the field and clicks the button, lines
 * waits for a list to fill, and line reads one row's word text. Indexes 1 and 3 hand a found word
 * to a new activity, which the tests reach through Host.follow, while index 2 lists its matches on
 * the search page itself.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stub.StubServer;

import com.mj.tv.appstore.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 3: the three dictionaries of FillWordActivity, as the tool tiles start it (index 1/2/3). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @Before
    public void server() throws Exception {
        // Asks for the shared stub server before each test, so it is in place before any activity
        // below is built.
        StubServer.shared();
    }

    static FillWordActivity open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillWordActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(FillWordActivity.class, intent).setup().get();
    }

    static void search(FillWordActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_word)).setText(text);
        activity.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Waits up to 10000 ms for both an adapter and a laid-out child, because results arrive later
     * and line would fail on a list with no children yet.
     */
    static RecyclerView lines(android.app.Activity activity, int id) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        return list;
    }

    static String line(RecyclerView list, int row) {
        // getChildAt counts laid-out children, so row matches the adapter position only while the
        // list sits at its top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_word)).getText().toString();
    }

    @Test
    public void eachDictionaryFindsWhatIsTyped() throws Exception {
        FillWordActivity characters = open(1);
        search(characters, "草");
        // A character search leaves the search page for WordActivity; its explanation row 0 holds
        // the pronunciation and row 1 the first meaning.
        WordActivity word = (WordActivity) Host.follow(characters);
        RecyclerView explains = lines(word, R.id.rv_explain);
        assertEquals("[cǎo]", line(explains, 0));
        assertEquals("草本植物的总称", line(explains, 1));

        FillWordActivity idioms = open(2);
        search(idioms, "一");
        RecyclerView found = lines(idioms, R.id.rv_result);
        // Two idioms match; clicking the second row's play area opens TermsActivity for that
        // idiom.
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("一心一意", line(found, 0));
        found.getChildAt(1).findViewById(R.id.lin_play).performClick();
        TermsActivity idiom = (TermsActivity) Host.follow(idioms);
        assertEquals("一石二鸟", ((TextView) idiom.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(line(lines(idiom, R.id.rv_explain), 1).startsWith("释义：扔一颗石子"));

        FillWordActivity english = open(3);
        search(english, "apple");
        EnglistWordActivity apple = (EnglistWordActivity) Host.follow(english);
        assertEquals("n. 苹果", line(lines(apple, R.id.rv_explain), 1));
    }

    @Test
    public void emptyInputOrNoMatchSaysSo() throws Exception {
        FillWordActivity idioms = open(2);
        // Input of only spaces counts as empty: a toast asks for a word and Host.follow gives null
        // because nothing was started.
        search(idioms, "  ");
        assertEquals("请输入要查的字词", ShadowToast.getTextOfLatestToast());
        assertNull(Host.follow(idioms));

        search(idioms, "没有这个");
        // With no match the idioms page stays and shows its tip naming the word in quotes.
        final TextView tip = (TextView) idioms.findViewById(R.id.tv_tip);
        Host.idleUntil(() -> tip.getVisibility() == View.VISIBLE, 10000);
        assertEquals("没有找到“没有这个”", tip.getText().toString());

        FillWordActivity characters = open(1);
        search(characters, "龘");
        WordActivity word = (WordActivity) Host.follow(characters);
        // For characters the no-match tip shows on the opened WordActivity, not on the search
        // page.
        final TextView wordTip = (TextView) word.findViewById(R.id.tv_tip);
        Host.idleUntil(() -> wordTip.getVisibility() == View.VISIBLE, 10000);
        assertEquals("没有找到“龘”", wordTip.getText().toString());
    }
}
