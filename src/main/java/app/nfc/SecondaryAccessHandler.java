/*
 * An ApduFailureException that hands the first three arguments and the last command/response pair
 * to the superclass and keeps the other pair in its own fields.
 */
package app.nfc;

import java.io.Serializable;

import net.sf.scuba.smartcards.ResponseAPDU;

import apdu.ApduFailureException;
import apdu.CommandApdu;

public class SecondaryAccessHandler extends ApduFailureException {

	private CommandApdu command;
	private ResponseAPDU response;

	public SecondaryAccessHandler(Object object, Serializable error, int vault, CommandApdu command, ResponseAPDU response, CommandApdu apduCommand, ResponseAPDU apduResponse) {
		super(object, error, vault, apduCommand, apduResponse);
		this.command = command;
		this.response = response;
    }
}
