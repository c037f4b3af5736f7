/*
 * Runs the monkr applet through JUnit tests. host() places it in a visible null-layout Frame and
 * calls init(). Each test then finds controls by their label, sends them AWT events, and steps the
 * simulation by calling move() directly, reading the ball arrays x, y, dx and dy. Index 1 is the
 * launched ball and index 0 the target. close() stops the applet and disposes of the frame after
 * every test.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** Hosts the applet as its host does, in a shown Frame, sized 600 by 450 before init(). */
public class monkrTest {
    /**
     * FLOOR matches the right wall's limit of W-20: it is the largest y a ball rests at.
     */
    static final int W=600, H=450, FLOOR=H-20;
    Frame f;
    monkr a;

    void host() {
        f=new Frame();
        f.setLayout(null);
        f.setSize(W+50, H+50);
        a=new monkr();
        a.setBounds(0, 0, W, H);
        f.add(a);
        f.setVisible(true);
        // init() runs only after the bounds are set and the frame is shown, so the applet sees its
        // 600 by 450 size.
        a.init();
        a.validate();
    }

    @After public void close() {
        // stop() comes before dispose() so that no animation thread outlives the test.
        a.stop();
        f.dispose();
    }

    static String label(Component c) {
        // Any component that is not a Button or Checkbox is cast to Label, so any other type
        // throws ClassCastException.
        return c instanceof Button ? ((Button)c).getLabel() : c instanceof Checkbox ? ((Checkbox)c).getLabel() : ((Label)c).getText();
    }

    Component control(String label) {
        for (Component c : a.getComponents())
            if (label.equals(label(c))) return c;
        throw new AssertionError("no control "+label);
    }

    void click(String label) {
        Component c=control(label);
        // dispatchEvent runs the listeners on this thread. The ItemEvent only reports SELECTED; it
        // does not change the checkbox's own state.
        if (c instanceof Button) c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
        else c.dispatchEvent(new ItemEvent((Checkbox)c, ItemEvent.ITEM_STATE_CHANGED, label, ItemEvent.SELECTED));
    }

    /** Steps until the blue ball is knocked sideways and returns that step, or -1 if it never is. */
    int hitStep(int steps) {
        for (int s=1; s<=steps; s++) {
            a.move();
            // The target falls with dx 0 until the launched ball hits it, so any nonzero dx marks
            // the hit.
            if (a.dx[0]!=0) return s;
        }
        return -1;
    }

    void assertAtStart() {
        for (int s=0; s<3; s++) {
            assertArrayEquals(new int[] {5*W/6, 0}, a.x);
            // With W 600 the target starts at x 500 and y 425-500*tan(0.6), about 82, so it sits
            // on the 0.6-radian launch line.
            assertArrayEquals(new int[] {(int)(H-25-5*W/6*Math.tan(0.6)), H-25}, a.y);
            assertArrayEquals(new int[2], a.dx);
            assertArrayEquals(new int[2], a.dy);
            // Before start, move() leaves both balls where they are.
            a.move();
        }
    }

    void assertLaunch(int dx, int dy) {
        assertEquals(dx, a.dx[1]);
        assertEquals(dy, a.dy[1]);
    }

    @Test public void openingShowsTheControlsAndBothBallsAtRest() {
        host();
        List<String> labels=new ArrayList<>();
        for (Component c : a.getComponents()) labels.add(label(c));
        assertEquals(List.of("set", "1", "2", "3", "speed", "low", "high", "start"), labels);
        assertTrue(((Checkbox)control("2")).getState() && ((Checkbox)control("low")).getState());
        assertAtStart();
    }

    @Test public void startFiresAlongTheSlopeAndHitsTheFallingBall() {
        host();
        click("start");
        // At low speed the launch is 27 at 0.6 radians: 27*cos 0.6 ≈ 22.3 and 27*sin 0.6 ≈ 15.2,
        // both truncated.
        assertLaunch(22, -15);
        a.move();
        // One move adds gravity 1 to each dy: the target goes from 0 to 1 and the launched ball
        // from -15 to -14.
        assertEquals(1, a.dy[0]);
        assertEquals(-14, a.dy[1]);
        assertTrue(hitStep(40)>0);
        assertTrue(a.y[0]<FLOOR && a.y[1]<FLOOR);
    }

    @Test public void setPutsBothBallsBack() throws Exception {
        host();
        click("start");
        hitStep(10);
        click("set");
        assertAtStart();
        // and while another thread keeps moving the balls, as the animation thread does
        Throwable[] thrown=new Throwable[1];
        Thread mover=new Thread(() -> {
            // Any exception from the concurrent mover is kept in thrown and checked on the test
            // thread.
            try { while (!Thread.interrupted()) a.move(); } catch (Throwable t) { thrown[0]=t; }
        });
        mover.setDaemon(true);
        mover.start();
        for (int s=0; s<15 && thrown[0]==null; s++) {
            click("start");
            click("set");
            assertAtStart();
        }
        mover.interrupt();
        mover.join();
        assertNull(thrown[0]);
    }

    /** Returns the colour of the end of the aiming line at angle ang+aimOffset, as drawn into the buffer. */
    Color aimingLine(double aimOffset) {
        a.drawToBuffer();
        double t=a.ang+aimOffset;
        // The aiming line runs from (10, H-15) with length 3*speed, so its far end lies on that
        // circle.
        return new Color(((BufferedImage)a.buffer).getRGB(10+(int)(3*a.speed*Math.cos(t)), (int)(H-15-3*a.speed*Math.sin(t))));
    }

    @Test public void aimingTurnsTheLaunchAndMisses() {
        host();
        assertEquals(Color.red, aimingLine(0));
        assertEquals(Color.blue, aimingLine(0.2));
        for (String choice : new String[] {"1", "3"}) {
            // Choice 1 aims 0.2 radians above the default angle and choice 3 aims 0.2 below it.
            double aimOffset="1".equals(choice) ? 0.2 : -0.2;
            click(choice);
            assertEquals(Color.red, aimingLine(aimOffset));
            assertEquals(Color.blue, aimingLine(0));
            click("start");
            assertLaunch((int)(27*Math.cos(0.6+aimOffset)), -(int)(27*Math.sin(0.6+aimOffset)));
            // A turned launch no longer follows the target's line, so the target is never hit.
            assertEquals(-1, hitStep(40));
        }
    }

    @Test public void highSpeedLaunchesFasterAndLowBringsItBack() {
        host();
        click("high");
        click("start");
        // High speed is 40: 40*cos 0.6 ≈ 33.0 and 40*sin 0.6 ≈ 22.6.
        assertLaunch(33, -22);
        click("low");
        click("start");
        assertLaunch(22, -15);
    }

    @Test public void theAnimationThreadMovesAndDrawsUntilStopped() throws Exception {
        host();
        click("start");
        a.start();
        Thread first=a.th;
        BufferedImage shown=new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        boolean drawn=false;
        for (int s=0; s<50 && !drawn; s++) {
            Thread.sleep(30);
            a.paint(shown.getGraphics());
            // Scanning starts at x 150, beyond the aiming line, so red found there must come from
            // a ball drawn in flight.
            for (int px=150; px<W && !drawn; px++)
                for (int py=0; py<H && !drawn; py++)
                    drawn=shown.getRGB(px, py)==Color.red.getRGB();
        }
        assertTrue(drawn);
        a.stop();
        first.join(1000);
        assertFalse(first.isAlive());
        a.start();
        // After stop(), start() creates a new thread instead of reusing the old one.
        assertTrue(a.th!=first && a.th.isAlive());
    }

    @Test public void wallsKeepFourFifthsOfTheSpeed() {
        host();
        a.x[1]=575; a.dx[1]=10;
        a.move();
        // 575+10 passes W-20, so x is clamped to 580 and dx becomes -10*4/5, which is -8.
        assertEquals(W-20, a.x[1]);
        assertEquals(-8, a.dx[1]);
        a.x[1]=0; a.dx[1]=-1;
        a.move();
        a.move();
        assertEquals(0, a.x[1]);
        // A dx of -1 bounces to -1*4/5, which truncates to 0.
        assertEquals(0, a.dx[1]);
        a.gravity=1;
        a.y[1]=FLOOR-5; a.dy[1]=9;
        a.move();
        a.move();
        assertEquals(-8, a.dy[1]);
    }

    @Test public void frictionOnTheFloorTakesOneEveryFifteenSteps() {
        host();
        a.gravity=1;
        for (int dx : new int[] {3, -3}) {
            // dy -1 with gravity 1 keeps the ball resting on the floor.
            a.x[1]=300; a.y[1]=FLOOR; a.dx[1]=dx; a.dy[1]=-1;
            for (int s=0; s<14; s++) a.move();
            assertEquals(dx, a.dx[1]);
            a.move();
            assertEquals(dx-Integer.signum(dx), a.dx[1]);
        }
    }

    @Test public void equalBallsPassTheVelocityAlongTheLineOfCentres() {
        host();
        a.x[1]=100; a.y[1]=200; a.dx[1]=6; a.dy[1]=2;
        // The centres differ by (16, 12), a distance of 20, so the balls touch. The second step
        // shows they do not collide again.
        a.x[0]=116; a.y[0]=212;
        for (int s=0; s<2; s++) {
            a.move();
            assertArrayEquals(new int[] {4, 2}, a.dx);
            assertArrayEquals(new int[] {4, -2}, a.dy);
        }
    }
}
