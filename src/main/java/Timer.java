/*
 * Counts down on its own thread once a second, writing the remaining time as minutes and two-digit
 * seconds to the label, and calls Main.timeEnd on reaching zero.
 */
import java.awt.Label;

public class Timer extends Thread{
    private Label timeLabel;
    private int secondsLeft;
    private Main main;
    
    public Timer(int seconds, Label timeLabel, Main main){
        this.timeLabel = timeLabel;
        this.secondsLeft = seconds;
        this.main = main;
    }
    
    public void run(){
        try{
            while(secondsLeft > 0){
                // The label is blank until the first tick; with 180 seconds the first update shows
                // 2:59.
                sleep(1000);

                secondsLeft--;

                timeLabel.setText(new StringBuilder().append(secondsLeft/60).append(":").
                        append(String.format("%02d", secondsLeft%60)).toString());
                main.validate();
            }
            
            main.timeEnd();
        }catch(InterruptedException e){}
    }
    
    public void end(){
        if(isAlive())
            interrupt();
    }
    
}
