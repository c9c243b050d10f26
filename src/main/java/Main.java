/*
 * Runs a timed drill window: a random uppercase word appears on the left, and on the right either
 * the same word or a copy with one small change, and the player answers with the "=" or "<>"
 * button. Each answer is scored against currentEquals, then newWords draws the next pair and
 * refreshes the score label. A separate Timer thread counts down SECONDS, redraws the time label
 * each second and, if the window is still open, calls timeEnd to report the score.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.JOptionPane;

public class Main extends Frame{
    private final static int MIN_LEN = 8;
    private final static int MAX_LEN = 20;
    private final static int SECONDS = 60*3;
    
    private static final Random rnd = new Random();
    
    private Button btnEquals = new Button("=");
    private Button btnNotEquals = new Button("<>");
    private Label leftLabel = new Label("", Label.CENTER);
    private Label rightLabel = new Label("", Label.CENTER);
    /**
     * True when the right label shows the same text as the left; set by newWords and read by both
     * click handlers.
     */
    private boolean currentEquals = true;
    
    private Label timeLabel = new Label("", Label.RIGHT);
    
    private Label passLabel = new Label("", Label.RIGHT);
    /**
     * pass counts correct answers; all counts words shown, including the one on screen now, so the
     * number of answered words is all-1.
     */
    private int pass = 0;
    private int all = 0;
    
    private Timer timer;
    
    public static void main(String args[]){
        new Main();
    }
    
    /**
     * Pairs of similar-looking letters, each mapped both ways, used to make a one-letter change
     * that is hard to spot.
     */
    private static final Map<Character, Character> change = new HashMap<Character, Character>();
    static{
        change.put('E', 'F');
        change.put('F', 'E');
        change.put('R', 'P');
        change.put('P', 'R');
        change.put('M', 'N');
        change.put('N', 'M');
        change.put('V', 'W');
        change.put('W', 'V');
        change.put('I', 'L');
        change.put('L', 'I');
        change.put('Q', 'O');
        change.put('O', 'Q');
    }
    
    private void equalsClick(){
        if(!currentEquals)
            JOptionPane.showMessageDialog(this, "Reci nisu jednake!", "GRESKA", JOptionPane.ERROR_MESSAGE);
        else pass++;
        
        // The next pair is drawn after every answer, right or wrong, so all grows by one per
        // click.
        newWords();
    }
    
    private void notEqualsClick(){
        if(currentEquals)
            JOptionPane.showMessageDialog(this, "Reci jesu jednake!", "GRESKA", JOptionPane.ERROR_MESSAGE);
        else pass++;
        
        newWords();
    }
    
    public Main(){        
        setTitle("Stipendija za nadarene vezbanje");
        setSize(1300, 300);
        
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                // Interrupting the countdown makes its run loop exit without calling timeEnd, so
                // no score dialog appears after the window closes.
                timer.end();
                dispose();
            }
        });
        
        setLocationRelativeTo(null);
        setLayout(new GridLayout(1, 3));
        
        Font f = new Font(null, Font.BOLD, 30);
        btnEquals.setFont(f);
        btnNotEquals.setFont(f);
        leftLabel.setFont(f);
        rightLabel.setFont(f);
        
        Font f2 = new Font(null, Font.BOLD, 20);
        timeLabel.setFont(f2);
        passLabel.setFont(f2);
        
        btnEquals.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                equalsClick();
            }
        });
        
        btnNotEquals.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                notEqualsClick();
            }
        });
        
        Panel allEl = new Panel(new GridLayout(1, 3));
        allEl.add(leftLabel);
        
        Panel btnPanel = new Panel();
        btnPanel.setLayout(new GridLayout(2, 1));
        btnPanel.add(btnEquals);
        btnPanel.add(btnNotEquals);
        allEl.add(btnPanel);
        
        allEl.add(rightLabel);
        
        newWords();
        
        // Replaces the GridLayout set above before any child is added to the frame.
        setLayout(new BorderLayout());
        
        Panel labels = new Panel();
        labels.add(passLabel);
        labels.add(timeLabel);
        
        add(allEl, BorderLayout.CENTER);
        add(labels, BorderLayout.SOUTH);
              
        timer = new Timer(SECONDS, timeLabel, this);
        timer.start();
        
        setVisible(true);
    }
    
    public void timeEnd(){
        // all-1 leaves out the word still on screen, which was never answered.
        JOptionPane.showMessageDialog(this, new StringBuilder("Tacnih ")
                .append(pass).append(" od ").append(all-1).toString());
    }
    
    private void newWords(){
        all++;
                
        // nextInt excludes its bound, so lengths run from 8 to 19.
        final int len = MIN_LEN + rnd.nextInt(MAX_LEN - MIN_LEN);
        final StringBuilder sb=  new StringBuilder();
        for(int i=0; i<len; i++)
            sb.append((char)('A'+rnd.nextInt(26)));
        
        final String original = sb.toString();
        
        leftLabel.setText(original);
        
        final boolean alter = rnd.nextBoolean();
        
        if(alter){
            List<Character> found = new ArrayList<Character>();
            for(int i=0; i<sb.length(); i++)
                if(change.containsKey(sb.charAt(i)))
                    found.add(sb.charAt(i));
            
            // Picks one of found.size()+3 outcomes: each found letter gives a letter replacement
            // and the three extra values give a neighbour swap, so with no mapped letters
            // nextInt(3) always leads to the swap.
            final int strategy = rnd.nextInt(found.size()+3);
            if(strategy < found.size()){
                // indexOf changes the first occurrence of the chosen letter, which may come before
                // the place where it was found.
                sb.setCharAt(sb.indexOf(""+found.get(strategy)), change.get(found.get(strategy)));                
            }else{
                // swap two neighbouring letters in the middle part of the word
                int min_pos = (int)(0.4*len);
                int max_pos = (int)(0.9*len);
                // For len 10, min_pos is 4 and max_pos 9, so pos is 4 to 8; for len 8 pos is at
                // least 3, so pos-1 is never negative.
                int pos = min_pos+rnd.nextInt(max_pos-min_pos);
                
                char tmp = sb.charAt(pos);
                sb.setCharAt(pos, sb.charAt(pos-1));
                sb.setCharAt(pos-1, tmp);
            }
            
            rightLabel.setText(sb.toString());
            // Compared rather than set to false, because swapping two equal neighbours leaves the
            // word unchanged.
            currentEquals = sb.toString().equals(original);
        }else{
            rightLabel.setText(original);
            currentEquals = true;
        }
        
        updateStats();
    }
    
    private void updateStats(){
        // After the first word all is 1, so the label starts at 0/0.
        passLabel.setText(new StringBuilder(String.valueOf(pass)).append("/").append(all-1).toString());
        validate();
    }
}
