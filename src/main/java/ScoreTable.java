import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The profile's total score with its online nickname, password and best submission, and the top
 * 10 last downloaded from the score server, which is common to every profile.
 */
public final class ScoreTable {

    // --- the profile's part (slot record) ---
    public int score;
    /**
     * Nickname on the score server; it starts as the profile's name.
     */
    public String editedName;
    /**
     * Password on the score server.
     */
    public String newName;
    /**
     * Last total sent with success, and its rank.
     */
    public int bestScore;
    public int bestRank;

    // --- the common part (index record): the top 10, highest first ---
    public int count;
    public int[] scores = new int[10];
    public String[] names = new String[10];

    public final void readCommon(DataInputStream in) throws IOException {
        count = in.readByte();
        for (int i = 0; i < count; i++) {
            names[i] = CanvasUtil.readString(in);
            scores[i] = in.readInt();
        }
    }

    public final void writeCommon(DataOutputStream out) throws IOException {
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            CanvasUtil.writeString(out, names[i]);
            out.writeInt(scores[i]);
        }
    }

    public final void readSlot(DataInputStream in) throws IOException {
        score = in.readInt();
        editedName = CanvasUtil.readString(in);
        newName = CanvasUtil.readString(in);
        bestScore = in.readInt();
        bestRank = in.readInt();
    }

    public final void writeSlot(DataOutputStream out) throws IOException {
        out.writeInt(score);
        CanvasUtil.writeString(out, editedName);
        CanvasUtil.writeString(out, newName);
        out.writeInt(bestScore);
        out.writeInt(bestRank);
    }

    public final void resetCommon() {
        count = 0;
    }

    public final void resetSlot() {
        score = 0;
        editedName = null;
        newName = null;
        bestScore = 0;
        bestRank = 0;
    }

    /**
     * Step 1 logs in (an unknown nickname registers), step 2 sends the total, step 3 downloads the
     * top 10 and the player's rank. Returns 0 on success, -1 when the server cannot be reached or
     * its answer cannot be read, 1 when it refuses the nickname or password.
     */
    public final int submitScore(int step) {
        String query = "?name=" + (editedName != null ? editedName : "") + "&pass=" + (newName != null ? newName : "");
        HttpConnection connection = null;
        try {
            String base = ScreenManager.midlet.getAppProperty("ATOMIX-Score-URL");
            connection = (HttpConnection) Connector.open(base + (step == 1 ? "login" : step == 2 ? "submit" : "top") + query + (step == 2 ? "&score=" + score : ""));
            int status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_FORBIDDEN) {
                return 1;
            }
            if (status != HttpConnection.HTTP_OK) {
                return -1;
            }
            InputStream in = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                body.append((char) c);
            }
            in.close();
            // Lines: step 2 the rank of the total sent; step 3 the player's rank, then the top 10
            // as score and name.
            String[] lines = splitLines(body.toString());
            if (step == 2) {
                bestRank = Integer.parseInt(lines[0]);
                bestScore = score;
            } else if (step == 3) {
                bestRank = Integer.parseInt(lines[0]);
                count = lines.length - 1 < 10 ? lines.length - 1 : 10;
                for (int i = 0; i < count; i++) {
                    int space = lines[i + 1].indexOf(' ');
                    scores[i] = Integer.parseInt(lines[i + 1].substring(0, space));
                    names[i] = lines[i + 1].substring(space + 1);
                }
            }
            BaseScreen.saveProgress();
            return 0;
        } catch (Exception aExp) {
            return -1;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException aExp) {
            }
        }
    }

    private static String[] splitLines(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                n++;
            }
        }
        String[] lines = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = text.indexOf('\n', start);
            lines[i] = text.substring(start, end);
            start = end + 1;
        }
        return lines;
    }
}
