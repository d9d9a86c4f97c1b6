// Stand-in for the maker's CLM framework (not served by any registry): configuration of the card daemon (none needed here).
package com.raltafen.clm.security.resip;

public class DaemonConfig {
}
