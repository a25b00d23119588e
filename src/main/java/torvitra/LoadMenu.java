/*
 * Lists the .dlp files in FileIO.patternDir and passes the chosen file's full path to the FILESYS
 * screen; midlet.modeIsLoad, read once while building, decides whether load or delete is offered.
 */
package torvitra;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class LoadMenu extends List implements CommandListener
{
    private DynLightMIDlet midlet;
	private StringBuffer selectPattern;
	File file_list;
	
	public LoadMenu(DynLightMIDlet parent,String menutext)
	{
		super(menutext,List.IMPLICIT);
		try
		{
   			// midlet must be set before jbInit, which reads modeIsLoad and the shared commands.
   			midlet = parent;
			jbInit();
 		}
		catch(Exception e) {e.printStackTrace();}

	}
	private void jbInit() throws Exception //File-browser
	{
		String[] dir_array = File.list(FileIO.patternDir);
		for(int i=0; i < dir_array.length ;i++)
		{
			if(dir_array[i].endsWith(".dlp"))
			{
				this.append(dir_array[i], null);
			}
		}

	   // With the implicit select command removed, selection reaches commandAction only through
	   // the added commands.
	   this.removeCommand(List.SELECT_COMMAND);
	   if(midlet.modeIsLoad)
	   {
       		this.addCommand(midlet.loadCommand);
			this.addCommand(midlet.backCommand);
	   }
	   else
	   {
	   		this.addCommand(midlet.deleteCommand);
			this.addCommand(midlet.backCommand);
	   }
	   this.setCommandListener(this);
   }

	public void commandAction(Command c,Displayable loadmenu)
	{
	   if ( c.getCommandType() == Command.BACK ) midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
	   // getSelectedIndex is -1 on an empty list, so no path is built then.
	   if ( c.getCommandType() == Command.SCREEN && getSelectedIndex() >= 0 ) 
	   {
		   midlet.setActiveScreen(DynLightMIDlet.FILESYS,FileIO.patternDir+getString(getSelectedIndex()));
             
	   }
	}
}
