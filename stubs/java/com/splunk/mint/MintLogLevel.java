package com.splunk.mint;

/**
 * Stand-in for Splunk MINT's event levels (a crash and event reporting service, not served here).
 */
public enum MintLogLevel {
    Info
}
