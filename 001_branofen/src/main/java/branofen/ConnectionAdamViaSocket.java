/*
 * Sensor connection that sends each reading as one text line over a fresh TCP socket, to the host
 * and port held by the Messenger. The full constructor still uses the Messenger once, sending a
 * start flag and blocking in 500 ms steps until it reports quit. Each line carries the reading, or
 * the disconnected flag when the reading is empty, followed by the host name and a debug record
 * built from the clock and /proc/meminfo. After a successful send it writes to /dev/watchdog, and
 * it runs a system reboot if low memory has set rebootFlag.
 */
package branofen;

import talmetix.CommunicationAdamProtocol;
import talmetix.SerialParameters;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import se.ericsson.era.ess.service.registry.RegistryService;

public class ConnectionAdamViaSocket extends CommunicationAdamProtocol
{
  private BundleContext bc = null;
  private Log log = null;
  private RegistryService regService = null;
   
  private Bundle bundle = null;
  private boolean rebootFlag = false;
  public Messenger ms = null;
  /**
   * Passed to setIntervalTime by the full constructor.
   */
  public String mSendIntervalSec = "30";
  private int prev_hours =0;
  Socket eboxSocket;
  OutputStream os_socket;
  PrintWriter out;
  
  int cnt= 0; 
  /**
   * Leaves log, bc and ms null, while putDataStream reads the host and port from ms, so sending
   * needs the three-argument constructor.
   */
  public ConnectionAdamViaSocket(SerialParameters parameters)
  {
  	this.parameters = parameters;	
  	open = false;
  }

  public ConnectionAdamViaSocket(SerialParameters parameters,Log log,BundleContext bc)
  {
  	this.parameters = parameters;	
	this.log = log;
	this.bc = bc;
	bundle = bc.getBundle();
  	open = false;
  	setIntervalTime(mSendIntervalSec);	
  	ms= new Messenger(this.bc,this.log);
  	
  	ms.cap = this;
  	ms.sendMsg(createStartFlag());
  	while ( ! ms.quit ){
		sleep(500);
	}
	ms.stopThread();
  }


  public void setLog(Log log)
  {
  	this.log = log;
  }

  public void setBundleContext(BundleContext bc)
  {
  	this.bc = bc;	
  }
  
  public void printLog(String content)
  {
	log.info(content);
  }
  
   
 /**
 * Sends data received from the sensor device, with a debug line, to the remote host over a socket
 */
 public boolean putDataStream(String content)
 {	 
	try {
 		// A new socket is opened and closed for every reading; no connection is kept between
 		// calls.
 		eboxSocket = new Socket(ms.host, ms.port);
	  	os_socket = eboxSocket.getOutputStream();
	  	out = new PrintWriter(os_socket);
  	  	if (content.length() > 0) {
			out.println(content+" "+createDebugString());
	  	}else{
	  		out.println(createDisconnectedFlag()+" "+createDebugString());
	  	}
	  	out.flush();
	  	out.close();
	  	eboxSocket.close();
	  	os_socket = null;
	  	out = null;
	  	
	}catch (IOException ex) {
		System.err.println(ex+"  ===here===");
		os_socket = null;
	  	out = null;
	  	eboxSocket = null;
	    return false;
	}
	  eboxSocket = null;
	Runtime.getRuntime().gc();
	kick_watchdog();
	if (rebootFlag){
		try {  
			      Runtime.getRuntime().exec("reboot now"); /* reboot */
		}
		catch (IOException ie){};		
	}
	return true;	//return (true if success ,false when failure)
 }
 
 private String createDebugString(){
	String timeString = createTimeString();
    	int current_hours = Integer.parseInt(timeString.substring(11, 13));
	String rcode = "t";
	// Here a smaller hour only keeps code t without setting rebootFlag. Only free memory under
	// 2000 sets the flag, and once set it stays set, so every later record is a reboot line.
	if (prev_hours > current_hours) {
		rcode = "t";
	}else{
		prev_hours = current_hours;
	}
	StringBuffer debugStream = new StringBuffer();
	String current_memory = checkMemory();
	// Example: 1800 gives "reboot <time> m -999", while 2950 gives "debug <time> mem 2950".
	if(Integer.parseInt(current_memory) < 2000 ){
		rebootFlag = true;
		rcode = "m";
	}
	if(rebootFlag){
		debugStream.append("reboot ");
		debugStream.append(timeString+" ");
		debugStream.append(rcode+" "+"-999"+"\n");
	}else{
		debugStream.append("debug ");
		debugStream.append(timeString+" ");
		debugStream.append("mem "+current_memory+"\n");
	}
	timeString = null;
	// hostName is the inherited field. The record already ends in a newline, and println in
	// putDataStream adds another.
	String mem =hostName+" "+debugStream.toString();
	debugStream = null;
	rcode =null;		
	return mem;
 }

 /**
  * Opening the file and writing one zero byte to it sit in separate try blocks, and any exception
  * is ignored.
  */
 private void kick_watchdog(){
	FileOutputStream watchDogFile =null;
	try {
		watchDogFile= new FileOutputStream("/dev/watchdog");
	}
	catch (Exception e){}
	try {
		byte[] b = new byte[1];
		watchDogFile.write(b,0,1);
		watchDogFile.flush();
		watchDogFile.close();
		b=null;
	}
	catch (Exception e){}
	watchDogFile =null;
 }

 /**
  * Returns the fifth line of /proc/meminfo reduced to its digits, so "X:  1800 kB" gives "1800".
  * It falls back to "3000", above the 2000 reboot threshold, when the read fails or the file has
  * fewer than five lines.
  */
 public String checkMemory() { 
 	String freeLine =null;
	try {  
		BufferedReader in = new BufferedReader(
		    new FileReader("/proc/meminfo") );
		in.readLine();
		in.readLine();
		in.readLine();
		in.readLine();
		freeLine = in.readLine();
		in.close();
		in = null;
	}
	catch (IOException ie){}
	
	if(freeLine !=null ){
		return freeLine.replaceAll("[^0-9]", "");
	}
	return ("3000");
 }

};
