package torvitra;

import com.siemens.mp.io.File;

public class SaveFileAs
{
	private DynLightMIDlet midlet;
	
	public SaveFileAs(DynLightMIDlet parent) 
	{
		midlet = parent;
	}

	public void SaveFile() 
	{
		// Save runs only if the name has allowed characters and no file of that name exists; each
		// failing check opens its own form.
		if( CheckFileName(midlet.fileStore) ) //wenn filename ok?
		{
			if( CheckExist(midlet.fileStore))
			{Save();} 			//dann speichern?
		}
	}
	
	public boolean CheckFileName(String value)
	{
		boolean ok = true;
		char [] buff = value.toCharArray();		//string in char kopieren
		
		// Both loops use midlet.fileStore's length, so value must be midlet.fileStore, as SaveFile
		// passes it.
		for(int k=0;k < midlet.fileStore.length();k++)
		{
			if(buff[k]=='\n')buff[k]=' ';
		}
		midlet.fileStore = new String(buff);
		
		int i = 0;				//suchen

		while(i < midlet.fileStore.length())
		{
			// Allowed: space, digits and ASCII letters; an empty name passes.
			if  ( buff[i] == ' '    //falls kein boese char
			||
			(buff[i] >=  '0' && buff[i] <= '9')
			|
			(buff[i] >=  'A' && buff[i] <= 'Z')
			|
			(buff[i] >=  'a' && buff[i] <= 'z') ) i++; //zum naechsten
			
			else
			{
				if(midlet.fileIO.outputFileStripped==midlet.textLabel[DynLightMIDlet.pattern])
				{
					midlet.fileStore = midlet.textLabel[DynLightMIDlet.pattern]; //dann Standardnamen uebernehmen
				}
				else
				{
					midlet.fileStore = midlet.fileIO.outputFileStripped; //dann alten namen uebernehmen
				}
				midlet.globalForm = new Forms(midlet,midlet.composerMain,Forms.WRONGFILENAME_MODE);
				ok = false;
				break;
			}
		}
		return(ok);
	}
	
	public boolean CheckExist(String filename)
	{
		File file = new File();
		
		boolean ok = true;
		if (file.exists(FileIO.patternDir+midlet.fileStore+".dlp") > 0) //wenn datei existiert
		{
			midlet.globalForm = new Forms(midlet,midlet.composerMain,Forms.EXIST_MODE);
			ok =false;
		}
		return(ok);
	}			
	
	public void Save()
	{
		midlet.fileIO.CombineAll(); // WriteFrames reads the pairs that CombineAll makes
		midlet.fileIO.WriteFrames(midlet.fileIO.patternDir+midlet.fileStore+".dlp"); //falls ok dann abspeichern
		midlet.fromMain = true;
		midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
	}
}
