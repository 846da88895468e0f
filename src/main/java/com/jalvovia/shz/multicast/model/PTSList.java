package com.jalvovia.shz.multicast.model;

/**
 * Element type of MirClientService.PtsList, a queue that is only created and cleared; nothing is
 * put in it, so the type has no members.
 */
public class PTSList {
}
