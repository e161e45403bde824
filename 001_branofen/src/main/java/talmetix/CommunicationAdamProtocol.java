package talmetix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Device driver polling ADAM modules over a serial port
 */
public class CommunicationAdamProtocol  implements SerialPortEventListener , CommPortOwnershipListener {
  public SerialParameters parameters=null;
  public OutputStream os = null;
  public InputStream is = null;
  public CommPortIdentifier portId = null;
  public SerialPort sPort = null;
  private  static int MAX_NUMBER_OF_SENSORS=150; 
  private  static int RECEIVE_TIMEOUT=100;  
  public volatile boolean open; //if true, inform that serial port is open
  public byte query_cmd;                  //nonzero if the query in buff2 is sent, 0 for buff1
  public volatile boolean wait_data=true; //if true, a module is polled and response wanted
  /**
   * Sized MAX_NUMBER_OF_SENSORS+1 so addresses 0..150 index the tables directly.
   */
  public boolean [] addr_arr=new boolean[MAX_NUMBER_OF_SENSORS+1];    //true if modul with this addres exist
  public int     [] addr_type=new int[MAX_NUMBER_OF_SENSORS+1];       //type number of modul
  /**
   * Index 0..7 holds channels 1..8.
   */
  public boolean [] addr_chann={false, false, false, false, 
                         false, false, false, false};  //true if analog channel of polled module is connected
  public boolean check_chann=true;        //if ture we check if the channel is connected
  public String  addr_ident=null;         //identity of a sensor, using in makeDataStream
  public boolean send_test=true;          //if true, the adres test is done
  public int     inc_addr_test=0;         //incrementing of module adres, used on test
  public int     activ_addr=0;            //addres of polled module
  public byte  activ_chann=0;             //channel of polled module
  public volatile boolean serial_recieve=false; //if true, data is getting from serial port    
  public long    last_send_time=0;        //time of last sending of data 
  public boolean first_test_routine=false; //if true, the first loop routine is done
  public boolean second_test_routine=false;//if true, the second loop routine is done
  public boolean end_one_cycle=false;      //if true, the one cycle is over (testing all sensors)
  public Thread      myThread= Thread.currentThread();
  private String  mSendIntervalSec = "30";  //period of time for test all sensors
  public StringBuffer dataToSend=null;   //data stream to be send outside
  public long    previous_value=0;        //previous value of sensor on the same channel
  private long current_value;
  private long advance_value;
  private boolean some_to_send;   //flag which decide if something will be send to serial port
  public boolean relay_to_send=false; //if relay switch is pushed, this data is send to RS-485
  public boolean switchOn=false;         //if true relay will be switch on 
  public int channel_relay_switch=0;  //channel where relay will be set
  private int relay_addr=0;      //addres of relay modul
  public String hostName="TEST001";
  public static  String DISCONNECTED_CHANNEL="-9991";
  public static  String DISCONNECTED_SENSOR="-999";
  public static  String START="-1111";

  public CommunicationAdamProtocol(SerialParameters parameters) {
     this.parameters = parameters;
     open = false;
     try {
       hostName=InetAddress.getLocalHost().getHostName(); 
     }catch (UnknownHostException uhe) {System.out.println(uhe.getMessage());}
   }
   
  public CommunicationAdamProtocol() {
      try {
        hostName=InetAddress.getLocalHost().getHostName(); 
      }catch (UnknownHostException uhe) {System.out.println(uhe.getMessage());} 
  }
  
  /*
   * The method that opens the serial port
   * @param None
   * @return If successful return void, otherwise return exception
   */
  public void openConnection() throws SerialConnectionException {
    // Clears the address tables so a fresh open starts with no modules known.
    for(int i=0; i<addr_arr.length; i++) {
        addr_arr[i]=false;
        addr_type[i]=0;
    }
    // Obtain a CommPortIdentifier object for the port you want to open.
    try {
      portId = CommPortIdentifier.getPortIdentifier(parameters.getPortName());
    }catch(NoSuchPortException e) {
      throw new SerialConnectionException(e.getMessage());
    }
    // Open the port represented by the CommPortIdentifier object. Give
    // the open call a relatively long timeout of 30 seconds to allow
    // a different application to reliquish the port if the user 
    // wants to.
    try {
      sPort = (SerialPort)portId.open("Adam", 30000);
    }catch(PortInUseException e) {
      throw new SerialConnectionException(e.getMessage());
    }
    // Set the parameters of the connection. If set fails, return the reason
    // why to the calling routine. 
    try {
      setConnectionParameters();
    } catch(SerialConnectionException e) {
      // The port is closed on each failure so it is not left owned by this application.
      sPort.close();
      throw e;
    }
    // Open the input and output streams for the connection. If they won't
    // open, close the port before throwing an exception back to the calling
    // routine.
    try {
      os = sPort.getOutputStream();
      is = sPort.getInputStream();
    }catch (IOException e) {
      sPort.close();
      throw new SerialConnectionException("Error opening i/o streams");
}
    // Add this object as an event listener for the serial port.
    try {
      sPort.addEventListener(this);
    }catch (TooManyListenersException e) {
      sPort.close();
      throw new SerialConnectionException("too many listeners added");
    }
    // Set notifyOnDataAvailable to true to allow event driven input.
    sPort.notifyOnDataAvailable(true);
    // Set notifyOnBreakInterrupt to true.
    sPort.notifyOnBreakInterrupt(true);
    // Set receive timeout to allow breaking out of polling loop during
    // input handling.
    try {sPort.enableReceiveTimeout(RECEIVE_TIMEOUT);}
      catch (UnsupportedCommOperationException e) {};
    // Add ownership listener to allow ownership event handling.
    portId.addPortOwnershipListener(this);
    // open becomes true only after every step has succeeded, and sendLoop runs only while it is
    // true.
    open=true;
  }

  /* The method to set the communication parameters */
  public void setConnectionParameters() throws SerialConnectionException {
    // Save the old values
    int oldBaudRate = sPort.getBaudRate();
    int oldDatabits = sPort.getDataBits();
    int oldStopbits = sPort.getStopBits();
    int oldParity   = sPort.getParity();
    int oldFlowControl = sPort.getFlowControlMode();

    // Set connection parameters, if set fails return parameters to
    // the previous values so that the user doesn't experience a loss
    // of communication with the attached device.
    try {
      sPort.setSerialPortParams(parameters.getBaudRate(), 
                         parameters.getDatabits(),
                         parameters.getStopbits(),
                         parameters.getParity());
    }catch (UnsupportedCommOperationException e) {
      // On failure the parameters object is overwritten with the port's current values, so it
      // shows what is actually in effect. A flow-control failure below restores nothing.
      parameters.setBaudRate(oldBaudRate);
      parameters.setDatabits(oldDatabits);
      parameters.setStopbits(oldStopbits);
      parameters.setParity(oldParity);
      throw new SerialConnectionException("Unsupported parameter");
    }

    // Set flow control.
    try {
      sPort.setFlowControlMode(parameters.getFlowControlIn()
        | parameters.getFlowControlOut());
    }catch (UnsupportedCommOperationException e) {
      throw new SerialConnectionException("Unsupported flow control");
    } 
  }
  
  /**
   * The method that closes the serial port
   * @param None
   * @return If successful void, otherwise exception
   */
  public void closeConnection() {
    // If port is alread closed just return.
    if (!open) {
        return;
    }
    if (sPort != null) {
    try {
      os.close();
      is.close();
    }catch (IOException e) {
      System.err.println(e);
    }
   sPort.close();
   portId.removePortOwnershipListener(this);
  }
  // Parameters and the address tables are released, so this instance cannot be opened again.
  portId = null;
  open = false;
  is = null;
  os = null;
  sPort=null;
  parameters = null;
  addr_arr=null;
  addr_type=null;
  addr_ident=null;
  mSendIntervalSec=null;
  dataToSend=null;
  myThread= null;
}

// Sends a break for 5 seconds 
public void sendBreak() {
   sPort.sendBreak(5000);
 } 


/**
 * Main loop of application. Test the sensors connected to RS-485 bus. If some sensors connected, related 
 * data stream is created and send to the printLog method.
 */

public void sendLoop() {
  // Runs until closeConnection clears open.
  while(open) {
     // Relay commands wait until the first address pass has completed.
     if(relay_to_send && first_test_routine) 
             sendControlData();                         //if relay is pushed, send it imediatly
     sleep(RECEIVE_TIMEOUT);                            //give time for prosessing serial data 
     // serialEvent sets serial_recieve while it is reading, so no new query is sent over a reply
     // still being processed.
     if(!serial_recieve) {
      // serialEvent clears wait_data, so if it is still true after the wait, the module did not
      // answer.
      wait_data=true; 
      sendData();                                 //send output date and identification query
      sleep(RECEIVE_TIMEOUT*2);                   //wait for answer
      if(wait_data && some_to_send) {                                   //if asked module does not response 
        // During testing a silent address is dropped even if an earlier pass found it.
        if(send_test)                                                   //in the testing loop
           addr_arr[inc_addr_test]=false;                               //mark as disconnected module
        else if(addr_arr[activ_addr]){   
           // Resetting the channel makes the next sendData move to the next address rather than
           // the next channel.
           activ_chann=0;                                               //a cycle is ends
           serial_recieve=false;
           wait_data=false;
           makeDataStream(DISCONNECTED_SENSOR);         //insert to string buffer
        }                         
      }
      // Collected lines are printed only once per cycle. A cycle that queried modules but
      // collected nothing prints the "dic -888" flag instead.
      if(dataToSend!=null && end_one_cycle) {                          //if string buffer with data not empty 
          putDataStream(dataToSend.toString());                              //and the cycle is over
          dataToSend=null;                                                //then delete it
      } else if (some_to_send && dataToSend==null && end_one_cycle)      //if no data created but query is sending
            putDataStream("");                                            //end of one loop is marking with empty string 
     }
   }  
} 

/**
 * It send a control command (relay switch) to module connected to RS-485
 */

public void sendControlData() {
  byte[] buff3={ '#', '0', '8', '1', '2', '0', '1', '\r'};              //buffer for sending commands to serial port
  buff3[1]=(byte)('0'+relay_addr/16);                                   //changing of address
  buff3[2]=(byte)('0'+relay_addr%16);
  if(buff3[1]>'9') buff3[1]+=7;                                         //change char from number to letter
  if(buff3[2]>'9') buff3[2]+=7;                                         //according to adress
  buff3[0]='#';
  // Channels 1..4 map to '0'..'3'. Any other value leaves the template's '2', which is channel 3.
  switch(channel_relay_switch) {
    case 1:                                                             //determine the channel to set 
                buff3[4]='0';
                break;
    case 2:
                buff3[4]='1';
                break;
    case 3:
                buff3[4]='2';
                break;
    case 4:
                buff3[4]='3';
                break;
  }
  // Position 6 carries the on/off state.
  if(switchOn)
     buff3[6]='1';
  else
        buff3[6]='0';
  try {
        os.write(buff3);                                  //send relay command
        os.flush();                                      
        } catch (IOException e) { printLog("Error in sending a command to serial port: "+new String(buff3)); };
   printLog("  control data"+inc_addr_test+" "+activ_addr);
   buff3=null;
   relay_to_send=false;
 }


/**
 * Send a query to module connected to RS-485 bus to state if it is there, 
 * and send a query for connecting sensor to retrieve the data value. Binary value of relay is send.
 */
public void sendData() {
  byte[] buff1={ '#', '0', '1', '\r'};                                 
  byte[] buff2={ '$', '0', '1', '6', '\r'};
  some_to_send=false;
  // The interval string goes through Long.decode, so "30" gives 30000 ms, "0x1E" is also accepted,
  // and a leading zero makes it octal ("030" is 24 s). Full polling starts only after both
  // address-test passes have finished.
  if(((last_send_time+Long.decode(mSendIntervalSec).longValue()*1000) <= System.currentTimeMillis())     
                                    && first_test_routine && second_test_routine) { //if it is time for full test 
        last_send_time=System.currentTimeMillis();                  //update the clock time
        send_test=false;                   //start all over again
        activ_addr=0;
        end_one_cycle=false;
  }
  // inc_addr_test is incremented before it is used, so probing starts at address 1. When it passes
  // 150 it wraps to 0 and address 0 is probed in the same call. The first wrap sets
  // first_test_routine and the second ends testing.
  if(send_test){                       //test addresses from 0 to MAX_NUMBER_OF_SENSORS
    inc_addr_test++;
    if(inc_addr_test>MAX_NUMBER_OF_SENSORS){
      inc_addr_test=0;
      if(first_test_routine) {
        second_test_routine=true;        //if already one loop is done, stop test
        send_test=false;
      } else first_test_routine=true;
    }
    buff2[0]='$';
    // Two-digit uppercase hex address. Adding 7 moves ':'..'?' onto 'A'..'F'. For example 26 gives
    // '1' and ':'+7='A', so "1A"; the highest address, 150, gives "96".
    buff2[1]=(byte)('0'+inc_addr_test/16);
    buff2[2]=(byte)('0'+inc_addr_test%16);
    if(buff2[1]>'9') buff2[1]+=7;
    if(buff2[2]>'9') buff2[2]+=7;
    // Turns buff2 into the name query "$aaM\r". Its reply is parsed into addr_type in serialEvent.
    buff2[3]='M';
    // Any nonzero query_cmd makes the send step below write buff2 instead of buff1.
    query_cmd=1;                      //send the name query in buff2
    some_to_send=true;
  } else {                                           //sending query for value in one insert to an opened module channel
      // Once a cycle has ended, nothing is queried until the interval check above resets
      // activ_addr and end_one_cycle.
      if(end_one_cycle) {}  
      else {
      // activ_chann counts down for multi-channel modules, and 0 means the current module is
      // finished. Only then does activ_addr advance.
      if(activ_chann==0) activ_addr++;
    else {
      activ_chann--;
      if(activ_chann==0)                //if all channels of this module are polled, advance to next adr.
        activ_addr++;
    }
     // Skips addresses that did not answer the test, up to 150, the last index of the tables
     // (they hold MAX_NUMBER_OF_SENSORS+1 entries), so a module at 150 is polled too.
     while(activ_addr <= MAX_NUMBER_OF_SENSORS && addr_arr[activ_addr]==false) //if adres is free search from it
         activ_addr++;
    if(activ_addr > MAX_NUMBER_OF_SENSORS ) {    //if all adresses have been searched
        activ_addr=0;
        end_one_cycle=true;
        // After the first full cycle addr_chann is frozen. A channel that read as disconnected
        // then is skipped silently from now on. One that was connected then reports
        // DISCONNECTED_CHANNEL whenever its reading drops.
        check_chann=false;
    }                                    
    else if(addr_arr[activ_addr]==true) {
      query_cmd=0;
      addr_ident="";
      buff2[1]=(byte)('0'+activ_addr/16);
      buff2[2]=(byte)('0'+activ_addr%16);
      if(buff2[1]>'9') buff2[1]+=7;
      if(buff2[2]>'9') buff2[2]+=7;
      buff1[1]=buff2[1];
      buff1[2]=buff2[2];
      // The type codes come from the 4-digit name reply. Any type not listed here is never
      // queried.
      switch(addr_type[activ_addr]) {      //choise of necessary identification and data query according to sensor
        case 4013:
        case 4113:     buff1[0] = '#' ;
                       addr_ident = "tmp";
                       some_to_send = true;
                       break;
        case 4080:                             //selects digital counter
               buff2[0]='#';
               buff2[3]='0';                   //request for counter value 
               // '0' is 48, which is nonzero, so buff2 ("#aa0\r") is sent.
               query_cmd='0';                  //read status and value together
               addr_ident="cnt";
               some_to_send=true;
        break;
        case 4017:                            //for analog sensors
               // Analog modules are read channel by channel from 8 down to 1.
               if(activ_chann==0) activ_chann=8;
               buff2[0]='#';
               // '0' is 0x30, so OR-ing 0..7 yields '0'..'7'. Channel 8 becomes '7'. The result
               // also makes query_cmd nonzero.
               buff2[3]=query_cmd=(byte)('0'|(activ_chann-1));
               addr_ident="anlg"+activ_chann;
               some_to_send=true;
               break;
        case 4050:
                       buff1[0] = '#' ;
                       // Nothing is sent to this type.
                       some_to_send = false;
                       break;
        case 4052:     buff2[0] = '$' ;
                       query_cmd='6';
                       buff2[3]=query_cmd;
                       addr_ident = "dgt"+(char)buff2[3] ;
                       some_to_send = true;
                       break;

        case 4152:     buff2[0] = '$' ;
                       query_cmd='6';
                       buff2[3]=query_cmd;
                       addr_ident = "occ";
                       some_to_send = true;
                       break;

        case 4252:     buff2[0] = '$' ;
                       query_cmd='6';
                       buff2[3]=query_cmd;
                       addr_ident = "coa";
                       some_to_send = true;
                       break;
        case 4060:    buff2[0] = '$' ;
                       query_cmd='6';                    //It must send for relay
                       buff2[3]=query_cmd;
                       addr_ident = "rly";
                       // The relay command in sendControlData uses the last relay module found
                       // during polling.
                       relay_addr = activ_addr;
                       some_to_send = true;
                       break;

        case 4213:     buff1[0] = '#' ;                               
                       addr_ident = "hmd";
                       some_to_send = true;
                       break;

        case 4313:     buff1[0] = '#' ;
                       addr_ident = "coc";
                       some_to_send = true;
                       break ;                           //only send status request (#)

        case 4413:     buff1[0] = '#' ;
                       addr_ident = "co2c";
                       some_to_send = true;
                       break;

        case 4513:     buff1[0] = '#' ;
                       addr_ident = "prssa";
                       some_to_send = true;
                       break;

        case 4613:     buff1[0] = '#' ;      
                       addr_ident = "prssd";
                       some_to_send = true;
                       break ;                           //only send status request (#)

        default:
                       some_to_send=false;
                       break;
      }
    }
  }
 }
  if(some_to_send) {    
    try {
    // Each query is written, and if no reply has cleared wait_data within one timeout it is
    // written once more before waiting twice as long.
    if(query_cmd>0){                             // if need for value, send it and wait for it
       os.write(buff2);
       os.flush();
       sleep(RECEIVE_TIMEOUT);
       if(wait_data) {
         os.write(buff2);
         os.flush();
         sleep(RECEIVE_TIMEOUT*2);
       }
    } else {
      os.write(buff1);                         //send query to determine if module exist on the given adress
      os.flush();
      sleep(RECEIVE_TIMEOUT);
      if(wait_data) {
        os.write(buff1);                         //send query to determine if module exist on the given adress
        os.flush();
        sleep(RECEIVE_TIMEOUT*2);
     }
    }
   } catch (IOException e) { };
 } 
 // query_cmd is cleared so every call has to choose its query again.
 buff1=null;
 buff2=null;
 query_cmd=0;
}

public void setIntervalTime(String sit) {mSendIntervalSec=sit;}
public void sleep(int miliseconds){
 Thread.yield();
 try {Thread.sleep(miliseconds);} catch(InterruptedException ie){}
}

public boolean isOpen() {return open;}

/**
*  Reads the data from serial port and converts the read bytes to String.
*/

public void serialEvent(SerialPortEvent e) {
  serial_recieve=true;
  wait_data=false;
  StringBuffer inputBuffer = new StringBuffer();
  int newData = 0;
  try {
  switch (e.getEventType()) {
    // If data is available, read it and fill the InputStream buffer
    case SerialPortEvent.DATA_AVAILABLE: 
      while (newData != -1)  {
        try{
          newData = is.read();       
          if (newData == -1) break;
          // Carriage returns are dropped, so the terminator never reaches the parsers.
          if ('\r' != (char)newData) 
            inputBuffer.append((char)newData);
          // A reply is capped at 51 characters. The loop also ends when read() returns -1, and the
          // receive timeout set in openConnection keeps read() from blocking indefinitely.
          if(inputBuffer.length()>50) break;
        } catch (IOException ex) {
            printLog(ex.getMessage());
            return;
        }
      }
      // Replies shorter than 3 characters are ignored.
      if(inputBuffer.length()>=3){
        if(send_test) {
          addr_arr[inc_addr_test]=true;                     //mark address as existing
          // Drops the first three characters of the name reply. The next four characters must be
          // digits, so "4017" becomes 4*1000+0*100+1*10+7 = 4017. A shorter remainder, such as
          // the error reply "?aa", throws and the reply is dropped below.
          inputBuffer.deleteCharAt(0);
          inputBuffer.deleteCharAt(0);
          inputBuffer.deleteCharAt(0);
          String ss=inputBuffer.toString().trim();
          addr_type[inc_addr_test]=(ss.charAt(0)-48)*1000+(ss.charAt(1)-48)*100+(ss.charAt(2)-48)*10+(ss.charAt(3)-48);
          ss=null;
        } else { 
          // Drops the one-character reply prefix before the value.
          inputBuffer.deleteCharAt(0);
          String returnValue=new String(inputBuffer);  
        if(addr_ident.startsWith("cnt"))   {
            // Counter values are hex, so "0000FF" becomes 255. A reply with non-hex characters
            // throws NumberFormatException and is dropped below.
            current_value=Long.decode("0x"+inputBuffer.toString());
                returnValue=""+current_value;
        } 
        makeDataStream(returnValue);
          returnValue=null;
          current_value=0;
          advance_value=0;
      } 
    }
      break; 
    default: break;
    } 
  } catch (RuntimeException ex) {     //a malformed reply, or one that no query waits for (addr_ident null)
      printLog(ex.toString());
  } finally {                         //the flags are reset on every way out, so polling goes on
  wait_data=false;
  serial_recieve=false;
  inputBuffer=null;
  }
}

// Prints the message to standard output.
public void printLog(String content) {
   System.out.println(content);
}

public String createTimeString() {
 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  // All timestamps are in UTC.
  formatter.setTimeZone(TimeZone.getTimeZone("UTC")); 
  Date currentTime = new Date();
  return  formatter.format(currentTime); 
}

 /**
  * Create data and value line for the polled sensor and put it to string buffer.
  * @param returnValue value read from the module
  */
 
 public void makeDataStream(String returnValue) {
 String timeString = createTimeString(); 
 // Created on the first line of a cycle and cleared by sendLoop after printing.
 if(dataToSend==null) dataToSend=new StringBuffer(0);
 String value;
 if(returnValue.lastIndexOf(">")>0)
      returnValue=returnValue.substring(0, returnValue.lastIndexOf(">"));
 else
      value=returnValue;
 // A value starting with "FF" is reported as "1". Otherwise the reply text, cut at its last ">", is used.
 if(returnValue.startsWith("FF"))
      value="1";
 else
      value=returnValue;
 if(addr_ident.startsWith("rly")) {  //relay state as binary string
      // The first two hex characters become a binary string without leading zeros, so "0A" gives
      // 10, which gives "1010".
      int number =  Integer.parseInt(returnValue.substring(0, 2), 16); 
      value= Integer.toBinaryString(number);             
 }
 if(addr_ident.startsWith("anlg")) {   //za analogne ulaze 
       // Readings of -0.01 or -10 are treated as an open channel. addr_chann is only updated while
       // check_chann is true.
       if(Double.parseDouble(returnValue) == -0.01 || 
         Double.parseDouble(returnValue) == -10 )
        {if(check_chann) addr_chann[activ_chann-1]=false;   //if channel is disconnected, turn on the flag
        if(addr_chann[activ_chann-1]) 
          dataToSend.append(hostName + " "+ 
                          "midam" +" "+
                           timeString+" "+
                           addr_ident+String.valueOf(activ_addr)+" "+
                           DISCONNECTED_CHANNEL+"\n");                                        
      } else {
        if(check_chann) addr_chann[activ_chann-1]=true; //if there is some channel connected
      dataToSend.append(hostName + " "+ 
                        "midam" +" "+
                           timeString+" "+
                           addr_ident+String.valueOf(activ_addr)+" "+
                           value+"\n");                           
     }
} else {      
      dataToSend.append(hostName + " "+ 
                        "midam" +" "+
                           timeString+" "+
                           addr_ident+String.valueOf(activ_addr)+" "+
                           value+"\n");                     
  }
 timeString=null;
 returnValue=null;
 // addr_ident is cleared, so each reply has to follow a sendData that sets it again.
 addr_ident=null;
}

/**
 * Prints the collected data, or a disconnected flag if there is none
 * @param content is the data stored in the string buffer
 */  

public boolean putDataStream(String content) {
    if(content.length()>0)
      printLog(content);
    if(content.length()==0)
        printLog(createDisconnectedFlag());
   content=null;
   return true;
}
/**
 * It creates the start flag line
 */ 

 public String createStartFlag(){
   String timeString;
   Date currentTime;
   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
   currentTime = new Date(); 
   timeString= formatter.format(currentTime);
   StringBuffer flagStream= new StringBuffer();
   // The start line has no host name, unlike the data and "dic" lines.
   flagStream.append("midam"+" "+ timeString+" ");
   flagStream.append("start"+" "+START+"\n");
   timeString=null;
   currentTime=null;
   formatter=null;
 return flagStream.toString();
 }

/**
 * It creates disconnect flag if no data was received from the serial port
 */ 

 public String createDisconnectedFlag(){
   String timeString;
   Date currentTime;
   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
   currentTime = new Date(); 
   timeString= formatter.format(currentTime);
   StringBuffer flagStream= new StringBuffer();
   flagStream.append(hostName+" "+"midam"+" ");
   flagStream.append(timeString+" ");
   flagStream.append("dic"+" "+
                                        "-888"+"\n");
   timeString=null;
   currentTime=null;
   formatter=null;
 return flagStream.toString();
 }

/**
 * If called, it marks a relay switch command to be sent to the relay module
 * in the serial data stream.
 * @param ch_no relay channel number 1-4
 * @param sw if true rely is closed
 */

public void setRelaySwitch(int ch_no, boolean sw) {
  relay_to_send=true;
  switchOn=sw;
  channel_relay_switch=ch_no; 
}

public void rebootSystem() {
  try {Runtime.getRuntime().exec("reboot");} catch (IOException e){}
}


public void ownershipChange(int type) {};


}
