/*
 * These tests drive the Main window through its AWT components: each test gets a fresh Main whose
 * labels and buttons are found by searching its component tree, and each test ends by sending a
 * window-closing event. Button presses run on a separate thread, so a modal dialog opened by a
 * handler blocks only that thread. Meanwhile dialogWhile dismisses the dialog and returns its
 * message, or null when none appeared. The tests cover the shown words, the "right/total" score,
 * the wrong-answer messages, the shape of word pairs, the countdown and closing.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainTest {
    private Main main;
    private Label left, right, score, time;
    private Button equals, notEquals;

    @BeforeEach
    void start() {
        main = new Main();
        // find lists matches depth-first in getComponents order, so the indexes below depend on
        // the order in which Main adds its components.
        List<Label> labels = find(main, Label.class);
        List<Button> buttons = find(main, Button.class);
        left = labels.get(0);
        right = labels.get(1);
        score = labels.get(2);
        time = labels.get(3);
        equals = buttons.get(0);
        notEquals = buttons.get(1);
    }

    @AfterEach
    void close() {
        // Closing after each test keeps a window and its timer thread from carrying over into the
        // next test.
        main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** True once the thread waits in a modal dialog's loop; a dialog hidden earlier would leave it blocked. */
    private static boolean inModalLoop(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        // A thread that has not started or has already ended has an empty stack, which gives
        // false.
        return stack.length > 0 && stack[0].getMethodName().equals("wait")
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport"));
    }

    /** Waits for the thread to end, dismissing the dialogs it shows; returns the last one's message. */
    private static String dialogWhile(Thread thread) throws InterruptedException {
        String message = null;
        while (thread.isAlive()) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && inModalLoop(thread)) {
                    // The content pane's first child is cast to JOptionPane, with a String
                    // message. If several dialogs show in one pass, message keeps the last one.
                    message = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
                    w.setVisible(false);
                }
            // The timed join makes the loop poll for windows about every 20 ms until the thread
            // ends.
            thread.join(20);
        }
        return message;
    }

    private static String press(Button b) throws InterruptedException {
        // Listeners are called directly on this thread rather than on the event dispatch thread.
        // That way the test thread stays free to find and hide any dialog they open.
        Thread presser = new Thread(() -> {
            for (ActionListener l : b.getActionListeners())
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
        });
        presser.start();
        return dialogWhile(presser);
    }

    private Button rightAnswer() {
        // Equal texts need "=", differing ones need "<>".
        return left.getText().equals(right.getText()) ? equals : notEquals;
    }

    @Test
    void startShowsTwoWordsButtonsAndEmptyScore() {
        assertTrue(main.isShowing());
        assertTrue(left.getText().matches("[A-Z]{8,19}"), left.getText());
        assertTrue(right.getText().matches("[A-Z]{8,19}"), right.getText());
        assertEquals("=", equals.getLabel());
        assertEquals("<>", notEquals.getLabel());
        assertEquals("0/0", score.getText());
    }

    @Test
    void rightAnswersRaiseTheScore() throws Exception {
        for (int i = 1; i <= 5; i++) {
            // null means the press opened no dialog.
            assertNull(press(rightAnswer()));
            assertEquals(i + "/" + i, score.getText());
        }
    }

    @Test
    void wrongPressShowsErrorAndBringsNewPair() throws Exception {
        Set<String> seen = new HashSet<>();
        // The loop runs until both messages have been seen. Every press is wrong, so after the
        // i-th press the score reads "0/i", for example "0/3" after the third.
        for (int i = 1; seen.size() < 2; i++) {
            boolean same = left.getText().equals(right.getText());
            String before = left.getText();
            String message = press(same ? notEquals : equals);
            assertEquals(same ? "Reci jesu jednake!" : "Reci nisu jednake!", message);
            seen.add(message);
            assertEquals("0/" + i, score.getText());
            assertNotEquals(before, left.getText());
        }
    }

    @Test
    void rightWordIsSameOrHasOneLookAlikeOrOneSwap() throws Exception {
        Set<String> lookAlikes = Set.of("EF", "FE", "RP", "PR", "MN", "NM", "VW", "WV", "IL", "LI", "QO", "OQ");
        for (int n = 1; n <= 300; n++) {
            String l = left.getText(), r = right.getText();
            assertEquals(l.length(), r.length());
            List<Integer> diff = new ArrayList<>();
            for (int i = 0; i < l.length(); i++)
                if (l.charAt(i) != r.charAt(i)) diff.add(i);
            if (diff.size() == 1) {
                int i = diff.get(0);
                // A single differing position must hold a look-alike pair, for example E on the
                // left and F on the right.
                assertTrue(lookAlikes.contains("" + l.charAt(i) + r.charAt(i)), l + " " + r);
            } else if (!diff.isEmpty()) {
                int i = diff.get(0);
                // Otherwise the words must differ at exactly two adjacent, swapped positions. For
                // example, ABCD against ACBD gives diff [1, 2].
                assertEquals(List.of(i, i + 1), diff, l + " " + r);
                assertEquals(l.charAt(i), r.charAt(i + 1));
                assertEquals(l.charAt(i + 1), r.charAt(i));
            }
            assertNull(press(rightAnswer()), l + " " + r);
            assertEquals(n + "/" + n, score.getText());
        }
        // After 300 answers the score reads "300/300" and must still fit its label.
        assertTrue(score.getWidth() >= score.getPreferredSize().width, "score clipped");
    }

    @Test
    void countdownShowsTimeAndEndsWithAnsweredCount() throws Exception {
        // About 1.3 s after start, the time label is expected to read 2:59.
        Thread.sleep(1300);
        assertEquals("2:59", time.getText());
        assertTrue(time.getWidth() >= time.getPreferredSize().width, "time clipped");

        press(rightAnswer());
        press(rightAnswer());
        // This second Timer is built with 1, a fresh Label and main. It ends quickly, and its
        // final dialog must report main's two right answers out of two.
        Timer timer = new Timer(1, new Label(), main);
        timer.start();
        assertEquals("Tacnih 2 od 2", dialogWhile(timer));
    }

    @Test
    void closingDisposesAndStopsTimerWithoutDialog() throws Exception {
        // Reflection reads Main's private timer field.
        java.lang.reflect.Field field = Main.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(main);
        main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING));
        // After the closing event the window must no longer be displayable, that is, it has been
        // disposed.
        assertFalse(main.isDisplayable());
        // A final dialog would keep the timer thread alive, blocked in timeEnd.
        timer.join(2000);
        // The timer is given up to 2 s to end; if it is still alive, it was not stopped.
        assertFalse(timer.isAlive());
    }
}
