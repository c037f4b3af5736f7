/*
 * Animates two balls on an off-screen buffer: a red ball launched from the lower left and a blue
 * ball that starts at rest on the aiming ray. A background thread repeats move, drawToBuffer and
 * repaint, and paint only copies the buffer to the screen. move works in integer pixels per tick,
 * with gravity, 4/5 edge bounces, slow floor friction and a mass-weighted collision. The controls
 * in action reset both balls, set aim or speed, and "start" turns gravity on; they share arrays
 * and counters with the animation thread, so both sides take the applet's lock.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

public class monkr extends Applet implements Runnable{
 /**
  * The animation thread, or null when none runs; run loops while it is non-null, and start makes a
  * thread only when it is null.
  */
 Thread th;
    /**
     * The arrays are sized from n, so n must be assigned before them in this declaration; i and j
     * are shared fields used as loop counters by init, drawToBuffer, move and action, so the last
     * three hold the applet's lock while they use them.
     */
    int n=2, x[]=new int[n], y[]=new int[n], dx[]=new int[n];
    int dy[]=new int[n], r[]=new int[n], m[]=new int[n];
    /**
     * gravity is also the on/off switch: with gravity=0 every launch velocity multiplies out to
     * zero and nothing accelerates, and with gravity=1 each tick adds one to dy.
     */
    int i, j, speed, gravity, frictionTicksRight, frictionTicksLeft;
    /**
     * ang is the base launch angle in radians, measured upward from the floor; aimOffset is added
     * to it for the red ball and is 0.2, 0 or -0.2 for aim choices 1, 2 and 3.
     */
    double ang, aimOffset;
    Image buffer;
    Dimension d;
    Color line1Color=Color.blue, line2Color=Color.red, line3Color=Color.blue;
    
    public void init() {
        d=size();
        speed=27;
        gravity=0;
        aimOffset=0.;
        buffer=createImage(d.width, d.height);
        ang=0.6;
        // Two passes are needed: y[0] and y[1] read r[1], which is still zero in the first pass
        // and only becomes 10 in the second. Each mass is the radius squared, so 100 for both
        // balls.
        for (i=0; i<n; i++) {
            r[i]=10;
            r[0]=10;
            m[i]=r[i]*r[i];
            x[0]=5*d.width/6;
            // Puts ball 0's center on the ray at angle ang from ball 1's center; the rise is
            // x[0]*tan(ang), e.g. 500*tan 0.6, about 342 pixels, in a 600-wide applet.
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            // The cast truncates before multiplying by gravity, so with speed=27 and ang=0.6 this gives 22
            // (27*cos 0.6 is about 22.3) and dy[1] gives -15 (27*sin 0.6 is about 15.2).
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
        add(new Button("set"));
        CheckboxGroup aimGroup=new CheckboxGroup();
        add(new Checkbox("1",aimGroup,false));
        add(new Checkbox("2",aimGroup,true));
        add(new Checkbox("3",aimGroup,false));
        add(new Label("speed"));
        CheckboxGroup speedGroup=new CheckboxGroup();
        add(new Checkbox("low",speedGroup,true));
        add(new Checkbox("high",speedGroup,false));
        add(new Button("start"));
        }
    
    /**
     * Redraws the whole frame: white background, a yellow line joining the two start centers, a
     * black line from ball 0's start center up to the top edge, both balls, then the aiming lines.
     */
    synchronized void drawToBuffer() {
        Graphics g=buffer.getGraphics();
        g.setColor(Color.white);
        g.clipRect(0, 0, d.width, d.height);
        g.fillRect(0, 0, d.width, d.height);
        g.setColor(Color.yellow);
        g.drawLine(r[0], d.height-r[1]-5, 5*d.width/6+r[0], (int)(d.height-2*r[1]-5-5*d.width/6*Math.tan(ang))+r[0]);
        g.setColor(Color.black);
        g.drawLine(5*d.width/6+r[0], (int)(d.height-2*r[1]-5-5*d.width/6*Math.tan(ang))+r[0], 5*d.width/6+r[0], 0);
        for (i=0; i<n; i++) {
            if (i==0) 
            g.setColor(Color.blue);
            else 
            g.setColor(Color.red);
            g.fillOval(x[i], y[i], 2*r[i], 2*r[i]);
            g.setColor(line2Color);
            // The three aiming lines show the launch directions ang+0.2, ang and ang-0.2 for
            // choices 1, 2 and 3; the one in red is the choice set in action through aimOffset.
            g.drawLine(r[0], d.height-r[1]-5, r[0]+(int)(3*speed*Math.cos(ang)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang)));
            g.setColor(line1Color);
            g.drawLine(r[0], d.height-r[1]-5, r[0]+(int)(3*speed*Math.cos(ang+0.2)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang+0.2)));
            g.setColor(line3Color);
            g.drawLine(r[0], d.height-r[1]-5, r[0]+(int)(3*speed*Math.cos(ang-0.2)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang-0.2)));
            g.setColor(line2Color);
            g.drawString("2",r[0]+(int)(3*speed*Math.cos(ang)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang)));
            g.setColor(line1Color);
            g.drawString("1",r[0]+(int)(3*speed*Math.cos(ang+0.2)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang+0.2)));
            g.setColor(line3Color);
            g.drawString("3",r[0]+(int)(3*speed*Math.cos(ang-0.2)), (int)(d.height-r[1]-5-3*speed*Math.sin(ang-0.2)));
		}
		g.dispose();
		}
		
		synchronized void move() {
		// Copies from before this step, so the collision pass can tell whether balls are closing
		// and can compute each ball's new velocity from both balls' old values, whatever order i
		// and j run in.
		int xtmp[]=new int[n], ytmp[]=new int[n], dxtmp[]=new int[n];
		int dytmp[]=new int[n], offsetX, oldOffsetX, offsetY, oldOffsetY;
		float selfFactor, otherFactor, along, across, vx, vy;
		for (i=0; i<n; i++) {
		xtmp[i]=x[i];
        ytmp[i]=y[i];
        dy[i]+=gravity;
        dxtmp[i]=dx[i];
        dytmp[i]=dy[i];
        x[i]+=dx[i];
        y[i]+=dy[i];
        // Edge hits clamp the ball inside and reverse its speed at 4/5 with integer division, so
        // dx=10 becomes -8, while dx=1 becomes 0 and the ball stops at the wall.
        if (x[i]<0) {
        	x[i]=0;
        	dx[i]=-4*dx[i]/5;   
		}
		if (x[i]>=d.width-2*r[i]) {
        	x[i]=d.width-2*r[i];
        	dx[i]=-4*dx[i]/5;  
		}
		if (y[i]<=0) {
        	y[i]=0;
        	// Taking away gravity here cancels the gravity added on the next tick, so the rebound speed
        	// is the 4/5 value itself.
        	dy[i]=-4*dy[i]/5-gravity;   
		}
		if (y[i]>=d.height-2*r[i]) {
        	y[i]=d.height-2*r[i];
        	dy[i]=-4*dy[i]/5-gravity;  
		}
		// rolling friction while resting on the floor
		if (dy[i]==-gravity && y[i]==d.height-2*r[i]) {
		 if (dx[i]>0) {
		 	frictionTicksRight++;
		 if (frictionTicksRight==15) {
		 	frictionTicksRight=0;
		 	dx[i]=dx[i]-1;
			}
	     } 
		 if (dx[i]<0) {
		 	frictionTicksLeft++;
		 if (frictionTicksLeft==15) {
		 	frictionTicksLeft=0;
		 	dx[i]=dx[i]+1;
			}
	     }
		}
		}
		// collision response for balls that overlap and are approaching each other
		for (i=0; i<n; i++) 
		for (j=0; j<n; j++) {
		offsetX=(x[j]-x[i]+r[j]-r[i]);
		oldOffsetX=(xtmp[j]-xtmp[i]+r[j]-r[i]);
		offsetY=(y[j]-y[i]+r[j]-r[i]);
		oldOffsetY=(ytmp[j]-ytmp[i]+r[j]-r[i]);
        // Responds only for two different balls whose centers differ, lie within r[i]+r[j] (20
        // pixels here) of each other, and got closer this step, so overlapping balls that are
        // already moving apart are left alone.
        if (offsetX*offsetX+offsetY*offsetY!=0 && (r[i]+r[j])*(r[i]+r[j])>=offsetX*offsetX+offsetY*offsetY && j!=i && offsetX*offsetX+offsetY*offsetY<oldOffsetX*oldOffsetX+oldOffsetY*oldOffsetY) {
	    // Elastic factors for the component along the line of centers; with both masses 100,
	    // selfFactor is 0 and otherFactor is 1, so the balls swap those components and keep their
	    // cross components.
	    selfFactor=(m[i]-m[j])/(float)(m[i]+m[j]);
	    otherFactor=(2*m[j])/(float)(m[i]+m[j]);
	    along=otherFactor*(dxtmp[j]*offsetX+dytmp[j]*offsetY)+selfFactor*(dxtmp[i]*offsetX+dytmp[i]*offsetY);
	    across=dytmp[i]*offsetX-dxtmp[i]*offsetY;
	    // Turns the along-line and across-line parts back into x/y; both have been
	    // scaled by the offset length once, so dividing by its square gives velocity units.
	    vx=(along*offsetX-across*offsetY)/(offsetX*offsetX+offsetY*offsetY);
	    vy=(across*offsetX+along*offsetY)/(offsetX*offsetX+offsetY*offsetY);
	    // Moves each component 0.2 away from zero before the cast, which truncates toward zero, so
	    // 2.9 becomes 3 instead of 2 and -2.9 becomes -3.
	    if (vx>0) 
	    vx+=0.2;
	    else 
	    vx+=-0.2;
	    if (vy>0) 
	    vy+=0.2;
	    else 
	    vy+=-0.2;
	    // Only ball i is written here; ball j gets its new velocity when the loops reach the pair
	    // the other way round, from the same saved values.
	    dx[i]=(int)vx;
	    // Subtracts gravity for the same reason as in the floor bounce.
	    dy[i]=-gravity+(int)vy;
	    }
		}}
		
		
		public void start() {
        if(th==null){
            th=new Thread(this);
            th.start();
        }
    }
	
	/**
	 * Every control puts both balls back in their start positions; only "start" sets gravity=1, so the
	 * red ball moves at its launch velocity only after it.
	 */
	public boolean action(Event e, Object obj) {
	// Takes the lock that move and drawToBuffer hold, so a reset never interleaves with a tick
	// that uses the same arrays and counters.
	synchronized(this) {
	if(e.target instanceof Button) {
	                 Button b=(Button)e.target;
	                 if("set".equals(b.getLabel())) {
					 Graphics g=buffer.getGraphics();
                     g.setColor(Color.white);
                     g.clipRect(0, 0, d.width, d.height);
                     g.fillRect(0, 0, d.width, d.height);
                     g.dispose();
	                 gravity=0;
	                 for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			     }
			 // Same reset but with gravity=1, which gives the red ball its launch velocity, e.g.
			 // dx=22, dy=-15 at low speed with aim 2.
			 if("start".equals(b.getLabel())) {
			 	Graphics g=buffer.getGraphics();
                g.setColor(Color.white);
                g.clipRect(0, 0, d.width, d.height);
                g.fillRect(0, 0, d.width, d.height);
                g.dispose();
                gravity=1;
	                 for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			 }
			 }
			if(e.target instanceof Checkbox) {
	                 Checkbox b=(Checkbox)e.target;
	                 // Aim choice 1 raises the angle to 0.8 rad, which gives dx=18, dy=-19 at low
	                 // speed once start is pressed.
	                 if("1".equals(b.getLabel())) {
	                 	Graphics g=buffer.getGraphics();
                        g.setColor(Color.white);
                        g.clipRect(0, 0, d.width, d.height);
                        g.fillRect(0, 0, d.width, d.height);
                        g.dispose();
	                 	line1Color=Color.red;line2Color=Color.blue;line3Color=Color.blue;
	                 	gravity=0;
	                 	aimOffset=0.2;
	                 	for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			     }
			 if("2".equals(b.getLabel())) {
			 	aimOffset=0.;
			 	gravity=0;line1Color=Color.blue;line2Color=Color.red;line3Color=Color.blue;
			 	for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			 }
			 if("3".equals(b.getLabel())) {
			 	aimOffset=-0.2;
			 	gravity=0;line1Color=Color.blue;line2Color=Color.blue;line3Color=Color.red;
			 	for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			 }
			 // Speed 40 also lengthens the aiming lines to 120 pixels; with aim 2 the launch after
			 // start is dx=33, dy=-22.
			 if("high".equals(b.getLabel())) {
	                 	Graphics g=buffer.getGraphics();
                        g.setColor(Color.white);
                        g.clipRect(0, 0, d.width, d.height);
                        g.fillRect(0, 0, d.width, d.height);
                        g.dispose();
	                 	speed=40;
	                 	gravity=0;
	                 	for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			     }
			     if("low".equals(b.getLabel())) {
	                 	Graphics g=buffer.getGraphics();
                        g.setColor(Color.white);
                        g.clipRect(0, 0, d.width, d.height);
                        g.fillRect(0, 0, d.width, d.height);
                        g.dispose();
	                 	speed=27;
	                 	gravity=0;
	                 	for (i=0; i<n; i++) {
            x[0]=5*d.width/6;
            y[0]=(int)(d.height-2*r[1]-5-x[0]*Math.tan(ang));
            dx[0]=0;
            dy[0]=0;
            x[1]=0;
            y[1]=d.height-2*r[1]-5;
            dx[1]=gravity*(int)(speed*Math.cos(ang+aimOffset));
            dy[1]=-gravity*(int)(speed*Math.sin(ang+aimOffset));
            }
			     }
			     }
	}
 try {
           Thread.sleep(100);
        } catch(InterruptedException e1) {}
 		return true;
	}
	 
	 
	/**
	 * One physics step, one redraw into the buffer and a repaint request per tick, with a 30 ms
	 * sleep between ticks, until stop sets th to null.
	 */
	public void run() {
        while(th!=null){
            move();
            drawToBuffer();
            repaint();
            try {
                Thread.sleep(30);
            } catch(InterruptedException e) {}
        }
    }
    /**
     * Skips the default background clear and just paints, so each frame comes whole from the
     * buffer.
     */
    public void update(Graphics g) {
         paint(g);
     }
    public void paint(Graphics g){
            g.drawImage(buffer, 0, 0, this);
    }
    
    public void stop() {
        if(th!=null){
            th.stop();
            th=null;
        }
    }
		}
