/*
 * Seven prescription types, as plain constants with no attached value.
 */
package com.raltafen.clm.eprescription.v2.model;

public enum TypesPrescription {
    PHARMACIE, BIOLOGIE, KINE, INFIRMIER, PEDICURE, ORTHOPHONISTE, ORTHOPTISTE
}
