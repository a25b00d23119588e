/*
 * Canvas that paints an image given through ShowImage, and on the continue command sets
 * midlet.threadstop and shows midlet.composerMain.
 */
package torvitra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas implements CommandListener
{
	//Object references
	private Image image = null;
	private DynLightMIDlet midlet;
	
	//Selects the second splash layout
	public boolean second = false;

	public SplashScreen(DynLightMIDlet parent)
	{
		midlet = parent;
		this.addCommand(midlet.continueCommand);
		this.setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable s)
	{
		if(c == midlet.continueCommand)
		{
			midlet.threadstop = true;
			Display.getDisplay(midlet).setCurrent(midlet.composerMain);
        }
    }
   
	/**
	 * Only stores the image; it is drawn at the next paint, since no repaint is requested here.
	 */
	public void ShowImage(Image image)
	{
		this.image = image;
	}

	protected void paint(Graphics g)
	{

		// second picks the layout: green fill with the image at (3,17), or white fill with it at
		// (4,33), both over a 128 by 127 area.
		if(!second)
		{
			g.setColor(0,153,0);
        	g.fillRect(0,0,128,127);
        	g.drawImage(image,3,17,Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			g.setColor(255,255,255);
        	g.fillRect(0,0,128,127);
        	g.drawImage(image,4,33,Graphics.TOP|Graphics.LEFT);
		}
		
	}
   
}
