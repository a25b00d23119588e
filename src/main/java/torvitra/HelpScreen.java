package torvitra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class HelpScreen extends List implements CommandListener
{
	private DynLightMIDlet midlet;

   //Build the list of help topics.
   public HelpScreen(DynLightMIDlet parent) 
   {
       // Append order matters: topic textLabel[13+i] opens text textLabel[52+i] in commandAction.
       super (parent.textLabel[12], List.IMPLICIT);
	   this.midlet = parent;
       this.append(parent.textLabel[13], null);
       this.append(parent.textLabel[14], null);
       append(parent.textLabel[15], null);
       append(parent.textLabel[16], null);
	   append(parent.textLabel[17], null);
	   append(parent.textLabel[18], null);
       
       this.addCommand(new Command(parent.textLabel[23], Command.BACK, 0));
       this.setCommandListener(this);
   }

	public void commandAction(Command c,Displayable d)
	{
	   if ( c.getCommandType() == Command.BACK ) midlet.setActiveScreen(1,"");
	   // In an IMPLICIT list a selection fires List.SELECT_COMMAND, whose type is SCREEN.
	   if ( c.getCommandType() == Command.SCREEN ) 
	   {
	   	   String info = getString(getSelectedIndex());
		   // A new form is built for every selection, even when no topic matches.
		   midlet.globalForm = new Forms(midlet,d,(byte) 10);	   	   
		   // Matching uses ==, so it relies on getString returning the very String objects
		   // appended in the constructor.
		   if ( info == midlet.textLabel[13] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[13],midlet.textLabel[52]);
		   }
		   else if ( info == midlet.textLabel[14] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[14],midlet.textLabel[53]);
		   }
		   else if ( info == midlet.textLabel[15] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[15],midlet.textLabel[54]);
		   }
           else if ( info == midlet.textLabel[16] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[16],midlet.textLabel[55]);
		   }
		   else if ( info == midlet.textLabel[17] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[17],midlet.textLabel[56]);
		   }
		   else if ( info == midlet.textLabel[18] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[18],midlet.textLabel[57]);
		   }
	   }
	}
}
