package com.lorvinex.entity;

/**
 * One entry the page script reports for the box-office collection; nothing reads its members.
 */
public class TicketInfo {
}
