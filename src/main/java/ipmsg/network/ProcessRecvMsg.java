/*
 * Declares a class with no fields or methods.
 */
package ipmsg.network;

public class ProcessRecvMsg {
}
