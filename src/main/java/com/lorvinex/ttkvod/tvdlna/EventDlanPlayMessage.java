/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.lorvinex.ttkvod.tvdlna;

public class EventDlanPlayMessage {
}
