/*
 * Driver that opens the serial connection directly and lets relay switches be set from outside.
 * Constructing it opens the port, starts a CommandReceiver thread that takes relay commands from
 * TCP clients, and starts a thread that runs the connection's sendLoop. main also starts a
 * TestInput thread that reads commands from the console. Both input paths call setRelaySwitch on
 * the shared connection field from their own threads. Each has its own copy of the same
 * quote-aware tokenizer.
 */
package talmetix;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class RunDeviceDriver implements Runnable
{
	private SerialParameters parameters;
	public CommunicationAdamProtocol connection;
	private Properties props = null;
	private boolean endOfFlag = false;
    private static final int ONE_SECOND = 1000;
    static final int OK$ = 13;
	
	Thread adamThread;
	Thread receiverThread;
	
	public RunDeviceDriver() 
	{
		System.out.println("Start ADAM");	
		parameters = new SerialParameters();
		if (System.getProperty("os.name").startsWith("Win")) {
			parameters.setPortName("COM1");
		} else {
	        parameters.setPortName("/dev/ttyS0");
	    }
		connection = new CommunicationAdamProtocol(parameters);
		
		// The port choice above tests "Win", but this check needs "Windows", and only in that case
		// is an already-open port closed before reopening.
		if (System.getProperty("os.name").startsWith("Windows"))
		{
			 if (connection.isOpen()) 
			 {
		     	System.out.println(" result : ");
		    	connection.closeConnection();
		     }
		}
		
		try 
		{		
		   connection.openConnection();
		   System.out.println(" Serial port opened.");
		}
		catch (SerialConnectionException e) 
		{
			// An open failure is only printed; the receiver and send threads below are started
			// regardless.
			System.out.println("Error Opening Port!" + e.getMessage());
		}
		
		// The receiver is given a reference to its own thread so that its shutdown can stop it.
		CommandReceiver cr = new CommandReceiver();
		receiverThread = new Thread(cr,"receive commands");
		cr.essThread = receiverThread;
		receiverThread.start();
		
		adamThread = new Thread( this, "midam driver 2.0");
	    adamThread.start();	
	}
	
	public void run() 
	{					
	  connection.sendLoop();
	}
	
	public void portClosed()
	{
		connection.closeConnection();
	}
	
	public void setEndOfFlag(boolean eof)
	{
		endOfFlag = eof;
	}
	
	
	/**
	 * Closes the port before stopping the send thread; adamThread is null afterwards.
	 */
	public void shutdown() 
	{
		connection.closeConnection();
		adamThread.stop();
		adamThread = null;
	}
	
	
	public void setParameters()
	{
		parameters.setPortName("COM1");
		parameters.setBaudRate("9600");
	    parameters.setFlowControlIn("None");
		parameters.setFlowControlOut("None");
	    parameters.setDatabits("8");
	    parameters.setStopbits("1");
	    parameters.setParity("None");  
	}
	
	public static void main(String[] args) 
	{
		RunDeviceDriver driver = new RunDeviceDriver();
		// The console reader is an inner instance, so it uses this driver's connection.
		new Thread(driver.new TestInput(), "relay switch").start();
	}
	
	public class CommandReceiver implements Runnable{
		/**
		 * Backlog passed to ServerSocket, allowing up to 600 pending connections to queue.
		 */
		int q_len = 600;
		/**
		 * Commands arrive on TCP port 3313, bound to the address in the command.host system
		 * property, or to all interfaces when that property is unset.
		 */
		int port = 3313;
		Thread essThread;
		Socket sock;
		ServerSocket servsock;
		DataInputStream in = null;
		
		CommandReceiver(){
		};	
		public void run() {
			try {
				servsock = new ServerSocket(port, q_len, InetAddress.getByName(System.getProperty("command.host", "0.0.0.0")));
				while (true) {
				// wait for the next client connection
					sock= servsock.accept();
					try {
				       in = new DataInputStream(sock.getInputStream());
				       BufferedReader br = new BufferedReader(new InputStreamReader(in));
				       // Only one line is read per client. If the client sends nothing, continue
				       // skips it, and the finally block still closes the socket.
				       String command = br.readLine();
				       if(br == null || command == null)
				    	   continue;
				       String[] tokens =  parse(command); 
				       System.out.println("command received: " + command);
				     // Example: "3 on" turns channel 3 on, "3 off" or "3 x" turns it off, and a
				     // lone "3" does nothing. A non-numeric first token throws
				     // NumberFormatException, which is printed below.
				     if(tokens.length > 1){ 
				    	if(tokens[1].equalsIgnoreCase("on"))
				        	connection.setRelaySwitch(Integer.parseInt(tokens[0]),true);
				        else
				        	connection.setRelaySwitch(Integer.parseInt(tokens[0]),false);
						    
				        }
					}
					catch(Exception e) {
				   		e.printStackTrace();
					}
					finally {
						sock.close();
					}
				}
			}
			catch(IOException ioe) {         
				// A failure to bind or to accept ends the receiver thread.
				System.out.println(ioe);
			}
		}		
		/**
		 * Stops the thread before closing the server socket.
		 */
		void shutdown() {
			essThread.stop();
			essThread = null;
			try {
				servsock.close();
				System.out.println("server socket closed");
				}
			catch(IOException ioe) {
				System.out.println(ioe);
				}
		}
		
		/**
		 * Splits on whitespace and keeps each other delimiter as its own token, so "a=b" gives a,
		 * =, b. A quote starts a token that runs to the matching quote with its spaces kept, so "2
		 * 'x y'" gives 2 and x y. An unmatched quote takes the rest of the line, and '' yields an
		 * empty token.
		 */
		String[] parse (String line)  {
			StringTokenizer st = new StringTokenizer(line, " \t=#[]{}()|<>,'\"", true);
	    	String token;
	   		Vector tokens = new Vector();	
			String s, end;
			while (st.hasMoreTokens()) {
	      		token = st.nextToken();
	      		if (token.equals("'") || token.equals("\"")) {
					StringBuffer sb = new StringBuffer();
		        	end = token;
		        	while (st.hasMoreTokens()) {
			         token = st.nextToken();
			         if (token.equals(end)) {
			         	break;
			         }
			        sb.append(token);
			       }
				s = sb.toString();	
				tokens.addElement(s);
				} else {
				s = token.trim();
				if (s.length() > 0) {
			    	tokens.addElement(s);
			    	}
				}
			}
			String[] result = new String[tokens.size()];
			tokens.copyInto(result);
			return result;
		}
	};

	class TestInput implements Runnable {	
		BufferedReader in =
		new BufferedReader(new InputStreamReader(System.in));
		public String switchOn;
		public void run() {
			while(true) {
				try {
					System.out.print("Relay switch->> ");
					System.out.flush();
					String line = in.readLine();
					// End of input ends this thread, while other exceptions are printed and the
					// prompt repeats.
					if(line == null)
						return;
					String[] tokens = parse(line);
					if(tokens.length > 0){    
						String cmd = tokens[0];
						// Only the exact lowercase words on and off act, on the channel in
						// connection.channel_relay_switch; any other first token is ignored.
						if (cmd.equals("on")) {
							
							System.out.println("hello, switch on");
							connection.setRelaySwitch(connection.channel_relay_switch, true);
						}
						else if(cmd.equals("off")){
							connection.setRelaySwitch(connection.channel_relay_switch, false);
							System.out.println("Bye, switch off");
						}
					}				    
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Follows the same tokenizing rules as CommandReceiver.parse.
		 */
		String[] parse (String line)  {
	    	StringTokenizer st = new StringTokenizer(line, " \t=#[]{}()|<>,'\"", true);
	    	String token;
	   		Vector tokens = new Vector();	
			String s, end;
			while (st.hasMoreTokens()) {
	      		token = st.nextToken();
	      		if (token.equals("'") || token.equals("\"")) {
					StringBuffer sb = new StringBuffer();
		        	end = token;
		        	while (st.hasMoreTokens()) {
			         token = st.nextToken();
			         if (token.equals(end)) 
			         	break;
			        sb.append(token);
			       }
				s = sb.toString();	
				tokens.addElement(s);
				} else {
					s = token.trim();
					if (s.length() > 0) 
					    tokens.addElement(s);
					
				}
			}
			String[] result = new String[tokens.size()];
			tokens.copyInto(result);
			return result;
		}	
	};
}
