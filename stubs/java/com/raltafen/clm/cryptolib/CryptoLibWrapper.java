// Stand-in for the maker's CLM framework (not served by any registry): the CPS card in the reader is the properties file named by -Dclm.cps.card.
package com.raltafen.clm.cryptolib;

import com.raltafen.clm.cryptolib.exceptions.CryptoLibRuntimeException;
import com.raltafen.clm.regulatory.model.CPSCard;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import lombok.Setter;

public final class CryptoLibWrapper {

    public enum Mode {
        DISPLAY_ALL_ERRORS
    }

    @Setter
    private static Mode mode;

    private CryptoLibWrapper() {
    }

    public static CPSCard readCard() throws CryptoLibException {
        String file = System.getProperty("clm.cps.card");
        if (file == null) {
            throw new CryptoLibException("Aucune carte CPS dans le lecteur (propriété clm.cps.card absente)");
        }
        Properties card = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(file))) {
            card.load(reader);
        } catch (IOException e) {
            throw new CryptoLibRuntimeException("Lecture de la carte CPS impossible : " + file, e);
        }
        CPSCard cpsCard = new CPSCard();
        cpsCard.getInfosPS().setCodeProfessionPS(card.getProperty("codeProfessionPS"));
        cpsCard.getInfosPS().setCodeProfessionPF(card.getProperty("codeProfessionPF"));
        return cpsCard;
    }
}
