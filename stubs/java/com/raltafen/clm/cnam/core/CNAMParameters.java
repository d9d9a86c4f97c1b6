// Stand-in for the maker's CLM framework (not served by any registry): base class of the parameter names.
package com.raltafen.clm.cnam.core;

public class CNAMParameters {
}
