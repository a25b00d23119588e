/*
 * Shows a list of help topic titles taken from the midlet's textLabel array, and when one is
 * chosen opens an OK-mode Forms with that title and its matching text. The constructor fills the
 * list and registers itself as listener. commandAction either returns to the MAIN screen or stores
 * a new form in midlet.globalForm for the chosen topic.
 */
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
       // The title and every entry are textLabel strings, so the append order below fixes which
       // index belongs to which topic.
       super (parent.textLabel[DynLightMIDlet.help], List.IMPLICIT);
	   this.midlet = parent;
       this.append(parent.textLabel[DynLightMIDlet.general], null);
       this.append(parent.textLabel[DynLightMIDlet.navigation], null);
       append(parent.textLabel[DynLightMIDlet.slope], null);
       append(parent.textLabel[DynLightMIDlet.brightness], null);
	   append(parent.textLabel[DynLightMIDlet.frameDuration], null);
	   append(parent.textLabel[DynLightMIDlet.options], null);
       
       // This BACK-type command is the only one added, and commandAction treats any BACK command
       // as a return to MAIN.
       this.addCommand(new Command(parent.textLabel[DynLightMIDlet.cancel], Command.BACK, 0));
       this.setCommandListener(this);
   }

	public void commandAction(Command c,Displayable d)
	{
	   if ( c.getCommandType() == Command.BACK ) midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
	   // In an IMPLICIT list, choosing an entry fires List.SELECT_COMMAND, whose type is SCREEN,
	   // so this branch handles topic choice.
	   if ( c.getCommandType() == Command.SCREEN ) 
	   {
	   	   String info = getString(getSelectedIndex());
		   // The form is built before the label match, so globalForm is replaced whatever is
		   // selected; d is the displayable that raised the command.
		   midlet.globalForm = new Forms(midlet,d,Forms.OK_MODE);	   	   
		   // Each branch compares the selected string with a label by reference (==) and pairs
		   // that label with its ...Text entry as the body.
		   if ( info == midlet.textLabel[DynLightMIDlet.general] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.general],midlet.textLabel[DynLightMIDlet.generalText]);
		   }
		   else if ( info == midlet.textLabel[DynLightMIDlet.navigation] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.navigation],midlet.textLabel[DynLightMIDlet.navigationText]);
		   }
		   else if ( info == midlet.textLabel[DynLightMIDlet.slope] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.slope],midlet.textLabel[DynLightMIDlet.slopeText]);
		   }
           else if ( info == midlet.textLabel[DynLightMIDlet.brightness] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.brightness],midlet.textLabel[DynLightMIDlet.brightnessText]);
		   }
		   else if ( info == midlet.textLabel[DynLightMIDlet.frameDuration] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.frameDuration],midlet.textLabel[DynLightMIDlet.frameDurationText]);
		   }
		   else if ( info == midlet.textLabel[DynLightMIDlet.options] )
		   {
		   		midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.options],midlet.textLabel[DynLightMIDlet.optionsText]);
		   }
	   }
	}
}
