/*
 * Runs the calculator as a MIDlet with a history list, an expression box and a precision box.
 * startApp builds the screens, registers pi, then restores precision, history and variables from
 * the record store "eval". Choosing a history row copies its expression into the expression box;
 * OK there evaluates it with Result.Evaluate and adds "expression\n=result" at the top of the
 * list, unless that text matches the chosen row. pauseApp writes the store back and drops the list
 * and expression box, so startApp must run again before they are used. Record 1 is a 16-byte
 * header, followed by the history rows, then the saved variables.
 */
package eval;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * J2ME implementation of scientific calculator
 */
public class Eval extends MIDlet implements CommandListener {
	
	/**
	 * Written as the first header int and compared on load, so any change here makes readProfile
	 * ignore a saved profile.
	 */
	public static final int VERSION = 1026; // one byte per part: 0.4.2
	public static final int MAX_LEN = 512;
	/**
	 * Applied in startApp before the profile is read, so a saved precision replaces it.
	 */
	public static int PRECISION = 10;
	public static int HISTORY_SIZE =  10;
	private static final String ABOUT = 
	"Supported operators are: + - / * ( ) =, "+
	"functions: sin(), cos(), constants: Pi.\n"+
	"To store result in a variable use '=' operator, for example: "+
	"var1=sin(pi/4)*sin(pi/4)+cos(pi/4)*cos(pi/4)\n"+
	"Midlet developed by NORTHWIND SOFT [support@northwind.example]. "+
	"We can develop customized midlets for you!";
	/**
	 * Placeholder row for an empty history; it starts with "\n=", so choosing it puts an empty
	 * string in the expression box, and it is deleted when OK follows that choice.
	 */
	private static final String ITEM0 = "\n=press the SELECT button=";
	
	private Display display;
	private List hist;
	private TextBox entry;
	private TextBox prec;
	private Alert directions;
	private int histIndex = 0;
	
	private Command exitCommand = new Command("Exit", Command.EXIT, 4);
	private Command cancelEditCommand = new Command("Back", Command.BACK, 2);
	private Command okEditCommand = new Command("OK", Command.OK, 1);
	private Command aboutCommand = new Command("Help", Command.HELP, 3);
	private Command precisionHistCommand = new Command("Precision", Command.SCREEN, 5);
	private Command cancelPrecCommand = new Command("Back", Command.BACK, 2);
	private Command okPrecCommand = new Command("OK", Command.OK, 1);
	
	
	public Eval() {
		directions = new Alert("Help");
		directions.setTimeout(Alert.FOREVER);
		directions.setString("Eval v" + getVersion() + " " + ABOUT);
	}
	
	
	/**
	 * Reads a big-endian int; masking each byte with 0xff stops sign extension, so bytes 0,0,4,2
	 * give 1026.
	 */
	private int getInt(byte b[], int offset)
	{
		return (b[offset+0] &0xff) << 24 | (b[offset+1]&0xff) << 16 |
				(b[offset+2]&0xff) << 8 | (b[offset+3]&0xff);
	}
	
	public static String getVersion()
	{
		String ver = Integer.toString((VERSION >> 16)& 0xff);
		ver += "." + Integer.toString((VERSION >> 8) & 0xff);
		ver += "." + Integer.toString(VERSION & 0xff);
		return ver;
	}
	
	private void putInt(byte b[], int offset, int val)
	{
		b[offset] = (byte) ((val >> 24)&0xff);
		b[offset+1] = (byte) ((val >> 16)&0xff);
		b[offset+2] = (byte) ((val >> 8)&0xff);
		b[offset+3] = (byte) (val &0xff);
	}
	
	private void about() {
		Display.getDisplay(this).setCurrent(directions);
	}
	
	
	public void commandAction(Command c, Displayable d) {
		String s;
		if (c == List.SELECT_COMMAND) {           
			histIndex = hist.getSelectedIndex();
			s = hist.getString(histIndex);
			// Cuts off the "\n=result" part so only the expression is edited; a row without that
			// marker is used whole.
			int i = s.indexOf("\n=");
			if (i >= 0) s = s.substring(0, i);
			entry.setString(s);
			display.setCurrent(entry); 
		} else if (c == precisionHistCommand){
			prec.setString(Integer.toString(MyDecimal.getPrecision()));
			display.setCurrent(prec); 
		} else if (c == cancelPrecCommand){
			display.setCurrent(hist); 
		} else if (c == okPrecCommand){
			// Stays 0 when the text does not parse, so empty or bad input, like 0 itself, leaves
			// the precision unchanged.
			int i = 0;
			try{
				i = Integer.parseInt(prec.getString());
			}catch(NumberFormatException e){}
			if (i > 0)
			    MyDecimal.setPrecision(i);
			display.setCurrent(hist); 
		} else if ((c == okEditCommand)||(c == cancelEditCommand)) {
			if (c == okEditCommand){
				s = entry.getString();
				// Read before evaluating, so the placeholder can be removed and the new text
				// compared with the chosen row.
				String tmp = hist.getString(histIndex);
				if (tmp.compareTo(ITEM0)==0)
				    hist.delete(histIndex);
				try{
					Result r = Result.Evaluate(s);
					s = s+"\n="+r.toString();
				}catch (BadFormulaException e){
					s = s + "\n="+e.getMessage();
				}
				// Re-confirming a row without changes yields the same text and leaves the list as
				// it is.
				if(s.compareTo(tmp) != 0){
				    hist.insert(0, s, null);
				    // Inserting at 0 can make the list HISTORY_SIZE + 1 long. Deleting the oldest
				    // row, at HISTORY_SIZE, brings it back to HISTORY_SIZE.
				    if (hist.size() > HISTORY_SIZE)
				        hist.delete(HISTORY_SIZE);
				}
			}
			// Selection is restored by position, so after an insertion at 0 it marks whichever row
			// is now in that slot.
			hist.setSelectedIndex(histIndex,true);
			display.setCurrent(hist);
		} else if (c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		} else if (c == aboutCommand) {
			about();
		}
	}
	
	
	/**
	 * Called when the MIDlet is to enter the Destroyed state.
	 */
	public void destroyApp(boolean unconditional) {
		// Exit saves through the same path as pausing; after a pause it is saved already.
		if (hist != null)
			pauseApp();
	}
	
	/**
	 * Called when the MIDlet is to enter the Paused state.
	 */
	public void pauseApp() {
		// Saving needs hist, so it runs before the screens are released; the null hist then makes
		// destroyApp skip a second save.
		writeProfile();
		display.setCurrent(null);
		entry = null;
		hist = null;
	}
	
	/**
	 * Fills hist and the variable list from the store, so hist must already exist. Any failure,
	 * such as a missing record, a header not 16 bytes long or another VERSION, ends reading
	 * silently and keeps whatever was loaded before it.
	 */
	private void readProfile(){
		RecordStore rs = null;
		int i;
		int j;
		byte b[] = new byte[MAX_LEN];
		int version = 0;
		int hist_size =0;
		int vars_size = 0;
		try{
			rs = RecordStore.openRecordStore("eval",true);
			j = rs.getRecord(1,b,0);
			if (j != 16) throw new Exception();
			version = getInt(b,0);
			if (version != VERSION)
				throw new Exception();
			MyDecimal.setPrecision(getInt(b,4));
			hist_size = getInt(b,8);
			vars_size = getInt(b,12);
			j = 2;
			for(i=0;i<hist_size;i++){
				String s = new String(rs.getRecord(j++));
				hist.append(s,null);
			}
			for(i=0;i<vars_size;i++){
				// Variable record layout: 4-byte name length, name bytes, then the value as text
				// filling the rest; for name "x" and value "2.5" the record is 8 bytes and the
				// value is bytes 5 to 7.
				int size = rs.getRecord(j++,b,0);
				int v = getInt(b,0);
				String s = new String(b,4,v);
				String val = new String(b,4+v,size - (4+v)); 
				Result.addVar(new Variable(s, new Result(new MyDecimal(val)),false));				
			}
		}catch(Exception e){
		}
		try{
			if(rs!= null)
				rs.closeRecordStore();
		}catch(Exception e){
		}
		if(hist.size() <= 0)
			hist.append(ITEM0,null);
	}
	
	/**
	 * Called when the MIDlet is to enter the Active state.
	 */
	public void startApp() {
		
		// Set before pi is built, so pi gets PRECISION digits: with 10 it is "3.1415926535".
		MyDecimal.setPrecision(PRECISION);
		display = Display.getDisplay(this);
		entry = new   TextBox("Type Expression", null, MAX_LEN, 0);
		prec = new   TextBox("digits after point", null, 2, TextField.NUMERIC);
		hist = new   List("Select Expession", List.IMPLICIT);
		// Marked persistent, so writeProfile does not store it.
		Result.addVar(new Variable("pi", new Result(MyDecimal.PI()), true));
		
		readProfile();
		
		hist.addCommand(exitCommand);
		hist.addCommand(aboutCommand);
		hist.addCommand(precisionHistCommand);
		hist.setCommandListener(this);
		
		entry.addCommand(cancelEditCommand);
		entry.addCommand(okEditCommand);
		entry.setCommandListener(this);
		
		prec.addCommand(cancelPrecCommand);
		prec.addCommand(okPrecCommand);
		prec.setCommandListener(this);
		display.setCurrent(hist);
	}
	
	/**
	 * Each record is first overwritten with setRecord and, when that id does not exist yet,
	 * appended with addRecord, relying on ids being handed out in order from 1. Records past the
	 * current counts are left in the store; the header counts keep readProfile from reading them.
	 */
	private void writeProfile(){
		try{
			int i;
			int rec_id = 0;
			int headerLength = 0;
			int numberOfVars = Result.numberOfVars(false);
			RecordStore rs = RecordStore.openRecordStore("eval", true);
			byte[] bytes = new byte[MAX_LEN];
			putInt(bytes,0,VERSION);
			putInt(bytes,4,MyDecimal.getPrecision());
			putInt(bytes,8,hist.size());
			putInt(bytes,12,numberOfVars);
			headerLength = 16;
			try{
				rs.setRecord(1,bytes, 0,  headerLength);
			}catch(RecordStoreException e){
				rs.addRecord(bytes,0,headerLength);
			}
			rec_id++;
			for(i=0;i<hist.size();i++){
				String s = hist.getString(i);
				byte[] b = s.getBytes();
				int n = b.length;
				try{
					rs.setRecord(rec_id+1,b,0,n);
				}catch(RecordStoreException e){
					rs.addRecord(b,0,n);
				}
				rec_id++;
			}            
			for(i=0;i<Result.vars.size(); i++)
			{
				int offset = 0;
				Variable v = (Variable)Result.vars.elementAt(i);
				if (v.persistent)
				    continue;
				putInt(bytes,offset,v.name.length());
				offset += 4;
				System.arraycopy(v.name.getBytes(),0, bytes, offset, v.name.length());
				offset += v.name.length();
				String val = v.val.toString();
				System.arraycopy(val.getBytes(),0, bytes, offset, val.length());
				offset += val.length();
				
				try{
					rs.setRecord(rec_id+1,bytes,0,offset);
				}catch(RecordStoreException e){
					rs.addRecord(bytes,0,offset);
				}
				
				rec_id++;
			}
			rs.closeRecordStore();
		}catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
}
