/*
 * Checked exception caught around ConfigOperation calls; it holds only a message.
 */
package ipmsg.file;

class ConfigurationException extends Exception{
	
	public ConfigurationException(String msg){
		super(msg);
	}
}
