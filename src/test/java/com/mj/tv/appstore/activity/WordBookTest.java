/*
 * Drives SelectBookActivity, opened either with a grade extra or from the home page's tool tile,
 * through its unit pages, the word and term detail screens it starts, and XbDictationActivity's
 * timed dictation. openBook and openFromHome build the screen and pick a book tile. page waits
 * until the current unit fragment's list has rows. dictate follows the started dictation and waits
 * for its first progress text. play advances the main looper's clock so timed playback steps run.
 * Before each test, every media source is made to report a 1000 ms length, which fixes the
 * dictation timings the tests count on.
 */
package com.mj.tv.appstore.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.adapter.PageFragmentAdapter;
import com.mj.tv.appstore.adapter.WordGroupAdapter;
import com.mj.tv.appstore.pojo.WordAndSentenceBean;
import com.mj.tv.appstore.view.PlaylistPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: SelectBookActivity as the tool tiles start it (grade), its unit pages, dictation. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {

    @Before
    public void server() throws Exception {
        StubServer.shared();
        // MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay, and the lambda
        // ignores the source, so every file behaves alike.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static SelectBookActivity openBook(String grade, final int book) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBookActivity.class).putExtra("grade", grade);
        // pick waits for the books to load before clicking the requested tile.
        return pick(Robolectric.buildActivity(SelectBookActivity.class, intent).setup().get(), book);
    }

    /** The home page's word-book tile (tool_txzy, the third row's second tool) opens the screen for its grade. */
    static SelectBookActivity openFromHome(int book) throws Exception {
        HomePageActivity home = HomePageTest.open("TV", "xx_tb_zw");
        final RecyclerView tools = (RecyclerView) HomePageTest.row(home, 2).findViewById(R.id.fragment_wm_home_recyclerview);
        // The tools are laid out asynchronously; at least two children are needed before child 1
        // exists.
        Host.idleUntil(() -> tools.getChildCount() > 1, 2000);
        tools.getChildAt(1).performClick();
        // Host.follow gives the activity the tile click started, here the word-book screen for the
        // home page's grade.
        return pick((SelectBookActivity) Host.follow(home), book);
    }

    private static SelectBookActivity pick(final SelectBookActivity activity, int book) throws Exception {
        final LinearLayout books = (LinearLayout) activity.findViewById(R.id.lin_books);
        // Either book tiles appear or the tip shows for a grade with none; waiting on both covers
        // the empty case.
        Host.idleUntil(() -> books.getChildCount() > 0 || activity.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE, 10000);
        // A negative index, as in openBook("g9", -1), only waits and clicks nothing.
        if (book >= 0) {
            books.getChildAt(book).performClick();
        }
        return activity;
    }

    /** The word list of the unit page shown, once it has rows. */
    static RecyclerView page(SelectBookActivity activity) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_units);
        // The adapter's currentFragment may be null, or may have no view yet, until the pager sets
        // its page up; both are checked before looking for rows.
        Host.idleUntil(() -> {
            PageFragmentAdapter adapter = (PageFragmentAdapter) pager.getAdapter();
            View view = adapter.currentFragment == null ? null : adapter.currentFragment.getView();
            return view != null && ((RecyclerView) view.findViewById(R.id.rey_word_list)).getChildCount() > 0;
        }, 10000);
        return (RecyclerView) ((PageFragmentAdapter) pager.getAdapter()).currentFragment.getView().findViewById(R.id.rey_word_list);
    }

    static void play(int millis) {
        // Moves the main looper's clock forward and runs every post due within that span,
        // including playback delays and the 1000 ms media completions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static XbDictationActivity dictate(android.app.Activity from, final int words) throws Exception {
        final XbDictationActivity dictation = (XbDictationActivity) Host.follow(from);
        final TextView progress = (TextView) dictation.findViewById(R.id.tv_progress);
        // The exact first progress text, with the expected word count, shows the playlist has
        // loaded and started.
        Host.idleUntil(() -> progress.getText().toString().equals("第 1 个，共 " + words + " 个"), 10000);
        return dictation;
    }

    @Test
    public void chineseUnitShowsWordGroupsOpensWordsAndDictatesALesson() throws Exception {
        SelectBookActivity activity = openFromHome(0);
        RecyclerView groups = page(activity);
        // Unit tabs get ids counting up from UNIT_TAB_ID, so the tab for unit n is UNIT_TAB_ID +
        // n.
        assertEquals("第一单元", ((TextView) activity.findViewById(SelectBookActivity.UNIT_TAB_ID)).getText().toString());
        assertEquals("第二单元", ((TextView) activity.findViewById(SelectBookActivity.UNIT_TAB_ID + 1)).getText().toString());
        View lesson = groups.getChildAt(0);
        assertEquals("找春天", ((TextView) lesson.findViewById(R.id.tv_text_name)).getText().toString());
        FlexboxLayout words = (FlexboxLayout) lesson.findViewById(R.id.tv_content);
        // Each word view shows its pinyin on the line above the word.
        assertEquals("chūn tiān\n春天", ((TextView) words.getChildAt(0)).getText().toString());

        words.getChildAt(1).requestFocus();
        Host.idleFor(100);
        // The second word (草 in the answer below) opens WordActivity, while the two-character
        // first word opens TermsActivity with the word as an extra.
        words.getChildAt(1).performClick();
        assertEquals(WordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        words.getChildAt(0).performClick();
        Intent term = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), term.getComponent().getClassName());
        assertEquals("春天", term.getStringExtra("word"));

        lesson.findViewById(R.id.btn_dictation).performClick();
        XbDictationActivity dictation = dictate(activity, 2);
        assertEquals("找春天", ((TextView) dictation.findViewById(R.id.tv_title)).getText().toString());
        TextView progress = (TextView) dictation.findViewById(R.id.tv_progress);
        // each word plays twice (1 s each here), 3 s apart: the second word starts at about 8 s
        play(6000);
        assertEquals("第 1 个，共 2 个", progress.getText().toString());
        play(3000);
        assertEquals("第 2 个，共 2 个", progress.getText().toString());
        play(8000);
        assertEquals("听写结束", progress.getText().toString());
        // The answer lists the played words joined by two spaces.
        assertEquals("春天  草", ((TextView) dictation.findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void wordGroupsHandedBackAsTheSameListStayShown() {
        List<List<WordAndSentenceBean.WordAndSentencesBean>> groups = new ArrayList<>();
        groups.add(new ArrayList<WordAndSentenceBean.WordAndSentencesBean>());
        WordGroupAdapter adapter = new WordGroupAdapter(RuntimeEnvironment.getApplication(), groups, null, 0, null);
        // Handing the adapter the same list it already holds must not empty it; the count stays at
        // its one group.
        adapter.updateLists(groups);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void englishUnitListsWordsPlaysThemOpensDetailAndDictates() throws Exception {
        SelectBookActivity activity = openBook("g3", 1);
        RecyclerView rows = page(activity);
        // Opening a unit page shows this back-key hint as a toast.
        assertEquals("按返回键回到顶部，连续按两次返回键退出当前页面", ShadowToast.getTextOfLatestToast());
        View apple = rows.getChildAt(0);
        // The word and its plural form are separated by four spaces.
        assertEquals("apple    apples", ((TextView) apple.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("苹果", ((TextView) apple.findViewById(R.id.tv_tran)).getText().toString());
        // Up from a row's voice button leads to the first unit tab.
        assertEquals(SelectBookActivity.UNIT_TAB_ID, apple.findViewById(R.id.btn_voice).getNextFocusUpId());

        apple.findViewById(R.id.btn_voice).performClick();
        Object fragment = ((PageFragmentAdapter) ((ViewPager) activity.findViewById(R.id.vp_units)).getAdapter()).currentFragment;
        // The fragment's player is private, so it is read by reflection; the field name has to
        // match the fragment's field.
        Field field = fragment.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        final ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) field.get(fragment));
        // Playback starts only after preparing, so the test waits for the STARTED state.
        Host.idleUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED, 10000);
        // The source is the stub server's word.wav address, with the word passed as the q
        // parameter.
        assertEquals(DataSource.toDataSource(StubServer.shared().img("word.wav") + "?q=apple"), player.getDataSource());

        apple.findViewById(R.id.btn_detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnglistWordActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("apple", detail.getStringExtra("word"));

        // cat has no audio: the dictation plays apple and book only
        apple.findViewById(R.id.btn_dictation).performClick();
        XbDictationActivity dictation = dictate(activity, 2);
        assertEquals("Unit 1 听写", ((TextView) dictation.findViewById(R.id.tv_title)).getText().toString());
        // 17 s covers both words at the timings above.
        play(17000);
        assertEquals("apple  book", ((TextView) dictation.findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void aDictationPausedBetweenWordsWaitsForResume() throws Exception {
        SelectBookActivity activity = openBook("g3", 1);
        page(activity).getChildAt(0).findViewById(R.id.btn_dictation).performClick();
        XbDictationActivity dictation = dictate(activity, 2);
        // The dictation's PlaylistPlayer and the MediaPlayer inside it are both private, so two
        // reflective reads reach the media player.
        Field field = XbDictationActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        PlaylistPlayer playlist = (PlaylistPlayer) field.get(dictation);
        field = PlaylistPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        android.media.MediaPlayer media = (android.media.MediaPlayer) field.get(playlist);
        // paused in the wait after the first word's two plays: the second word, due at about 8 s, waits
        play(6000);
        // At 6 s the first word's plays are done and the gap before the second word is running.
        playlist.pause();
        play(2500);
        // At 8.5 s, past when the second word would begin, nothing is playing, so the pause held
        // the wait.
        assertFalse(media.isPlaying());
        playlist.resume();
        // 6 s after resuming is enough for the second word and the end of the dictation.
        play(6000);
        assertEquals("听写结束", ((TextView) dictation.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void aWordWithoutAudioSaysSo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnglistWordActivity.class).putExtra("word", "cat");
        EnglistWordActivity cat = Robolectric.buildActivity(EnglistWordActivity.class, intent).setup().get();
        // DictionaryTest.lines waits for the explanation list; row 1 holds the meaning and row 1's
        // play control is the one clicked.
        RecyclerView lines = DictionaryTest.lines(cat, R.id.rv_explain);
        assertEquals("n. 猫", DictionaryTest.line(lines, 1));
        lines.getChildAt(1).findViewById(R.id.lin_play).performClick();
        // Tapping play on a word without audio shows this toast.
        assertEquals("抱歉，这个暂时没有读音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyUnitOrGradeShowsItsTip() throws Exception {
        // Book 0 of g3 has an empty second unit.
        SelectBookActivity activity = openBook("g3", 0);
        page(activity);
        // Focusing the second unit tab should turn the pager to page 1.
        activity.findViewById(SelectBookActivity.UNIT_TAB_ID + 1).requestFocus();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_units);
        Host.idleUntil(() -> {
            View view = ((PageFragmentAdapter) pager.getAdapter()).currentFragment.getView();
            // The fragment view can lag the page change, so the test waits for the view, page 1
            // and the visible tip all together.
            return view != null && pager.getCurrentItem() == 1 && view.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE;
        }, 10000);

        SelectBookActivity none = openBook("g9", -1);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_tip).getVisibility());
        // g9 has no books: the tip shows and no book tiles are added.
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.lin_books)).getChildCount());
    }
}
