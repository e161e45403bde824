/*
 * Console reader that prompts for relay input, splits each line with a quote-aware tokenizer, and
 * stores the first token in switchOn without acting on it.
 */
package talmetix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

class TestInput implements Runnable {	
	BufferedReader in =
	new BufferedReader(new InputStreamReader(System.in));
	public String switchOn;
	public void run() {
		
		while(true) 
		{
			try 
			{
				System.out.print("Relay switch->> ");
				System.out.flush();
				
				String line = in.readLine();
				// End of input ends the loop, while other failures are printed and the prompt
				// repeats.
				if(line == null)
					return;
				String[] tokens = parse(line);
				if(tokens.length > 0)
				{    
					// A blank line gives no tokens and leaves switchOn unchanged.
					switchOn = tokens[0];
					System.out.println("hello");
				}
				
			}
			catch(Exception e) {
				e.printStackTrace();
				}
			}
	}
	
	/**
	 * Whitespace is dropped and other delimiters become their own tokens. Quoted text becomes one
	 * token with its spaces kept, so "on 'a b'" gives on and a b.
	 */
	static String[] parse (String line)  {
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
