/*
 * Drives the score screen and the high-score list with keys and taps, then calls
 * ScoreTable.submitScore directly to check its return codes: 1 when the server refuses the
 * nickname or password, -1 when it cannot be reached. It shares the single game and the
 * score-server process that Phone.start launches for the whole JVM.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void totalIsSentAndTheTopTenDownloadedThenRefusalsShow() throws Exception {
        Phone.toMainMenu("AB", false);
        ScoreTable table = BaseScreen.saveHelper;
        // submitScore step 2 sends this total, and only a successful send copies it into
        // bestScore.
        table.score = 1234;
        // the score screen: submit runs the nickname and password dialogs, then logs in and sends
        Phone.choose(2);
        Phone.waitState(1, 13);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(1, 15);
        Phone.press(Phone.SOFT_LEFT);
        Phone.type("PW");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 13);
        // editedName starts as the profile's name, so "AB" shows the nickname dialog was left
        // unchanged.
        assertEquals("AB", table.editedName);
        assertEquals("PW", table.newName);
        assertEquals(1234, table.bestScore);
        assertEquals(1, table.bestRank);
        // the high-score list: online downloads the top 10
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 0);
        Phone.choose(3);
        Phone.waitState(1, 14);
        Phone.press(Phone.SOFT_RIGHT);
        // The top 10 downloads on the worker, so the test polls until count, which is the answer's
        // lines minus the rank line, reaches 1.
        Phone.waitFor("the list", () -> Phone.state() == 14 && table.count == 1);
        assertEquals("AB", table.names[0]);
        assertEquals(1234, table.scores[0]);
        assertEquals("the player's row is not repeated below the list", 1, Phone.get(BaseScreen.menu, "rows"));

        // a wrong password is refused
        table.newName = "XX";
        // A refused login gets HTTP 403, which submitScore maps to 1 before it reads any body.
        assertEquals(1, table.submitScore(1));
        assertEquals(1, table.submitScore(2));
        // with the server stopped, the connection error shows
        Phone.server.destroy();
        // Waiting for the process to exit makes sure the next connection cannot be answered, so
        // the exception path returns -1.
        Phone.server.waitFor();
        assertEquals(-1, table.submitScore(3));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the error", () -> Phone.state() == 15 && BaseScreen.texts[89].equals(Phone.get(BaseScreen.messageBox, "text")));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(1, 14);
    }
}
