// Stand-in for the Assurance Maladie e-prescription service, which cannot be reached here: prescriptions kept in memory.
package fr.cnamts.webservice.v2;

import ir.ar_conseprescr.v2.SEARCONSEPRESCRSEARCONSEPRESCR;
import ir.ar_creereprescr.v2.SEARCREEREPRESCRSEARCREEREPRESCR;
import ir.ar_recheprescr.v2.SEARRECHEPRESCRSEARRECHEPRESCR;
import ir.conseprescr.v2.SECONSEPRESCRSECONSEPRESCR;
import ir.creerepresc.v2.PATIENTSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTEURSECREEREPRESCR;
import ir.creerepresc.v2.PRESCRIPTIONSECREEREPRESCR;
import ir.creerepresc.v2.SECREEREPRESCRSECREEREPRESCR;
import ir.e_prescr.v2.ERREUR;
import ir.recheprescr.v2.SERECHEPRESCRSERECHEPRESCR;
import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.datatype.XMLGregorianCalendar;
import siram.lps.ctxlps.v2.ContexteLPS;

@WebService(endpointInterface = "fr.cnamts.webservice.v2.ServiceAccueilEPrescriptionPortType",
        serviceName = "ServiceAccueilEPrescription", portName = "ServiceAccueilEPrescriptionPort",
        targetNamespace = "http://www.cnamts.fr/webservice/v2")
public class ServiceAccueilEPrescriptionServer implements ServiceAccueilEPrescriptionPortType {

    record Stored(PATIENTSECREEREPRESCR patient, PRESCRIPTEURSECREEREPRESCR prescripteur,
            PRESCRIPTIONSECREEREPRESCR prescription) {
    }

    private final Map<String, Stored> prescriptions = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        String port = args.length > 0 ? args[0] : "8080";
        String address = "http://localhost:" + port + "/eprescription/v2";
        Endpoint.publish(address, new ServiceAccueilEPrescriptionServer());
        System.out.println("Service e-prescription (stand-in) : " + address);
    }

    @Override
    public SEARCREEREPRESCRSEARCREEREPRESCR creerEPrescription(SECREEREPRESCRSECREEREPRESCR body,
            String securite, ContexteLPS contexteLPS, String trace) {
        SEARCREEREPRESCRSEARCREEREPRESCR ar = new SEARCREEREPRESCRSEARCREEREPRESCR();
        for (PRESCRIPTIONSECREEREPRESCR p : body.getPRESCRIPTION()) {
            if (prescriptions.containsKey(p.getNumero())) {
                ar.setERREUR(erreur("ER_AMTF_21", "Numéro de prescription déjà utilisé", p.getNumero()));
                return ar;
            }
        }
        for (PRESCRIPTIONSECREEREPRESCR p : body.getPRESCRIPTION()) {
            prescriptions.put(p.getNumero(), new Stored(body.getPATIENT(), body.getPRESCRIPTEUR(), p));
            ar.setNumero(p.getNumero());
        }
        return ar;
    }

    @Override
    public SEARCONSEPRESCRSEARCONSEPRESCR consulterEPrescription(SECONSEPRESCRSECONSEPRESCR body,
            String securite, ContexteLPS contexteLPS, String trace) {
        SEARCONSEPRESCRSEARCONSEPRESCR ar = new SEARCONSEPRESCRSEARCONSEPRESCR();
        String numero = body.getPRESCRIPTION() == null ? null : body.getPRESCRIPTION().getNumero();
        Stored s = numero == null ? null : prescriptions.get(numero);
        if (s == null) {
            ar.setERREUR(erreur("ER_AMTF_04", "Prescription inconnue", numero));
        } else {
            ar.setPATIENT(s.patient());
            ar.setPRESCRIPTEUR(s.prescripteur());
            ar.setPRESCRIPTION(s.prescription());
        }
        return ar;
    }

    @Override
    public SEARRECHEPRESCRSEARRECHEPRESCR rechercherEPrescription(SERECHEPRESCRSERECHEPRESCR body,
            String securite, ContexteLPS contexteLPS, String trace) {
        SEARRECHEPRESCRSEARRECHEPRESCR ar = new SEARRECHEPRESCRSEARRECHEPRESCR();
        String specialite = body.getPRESCRIPTEUR() == null ? null : body.getPRESCRIPTEUR().getSpecialite();
        for (Stored s : prescriptions.values()) {
            PRESCRIPTIONSECREEREPRESCR p = s.prescription();
            LocalDate date = day(p.getDate());
            if (matches(body.getTypePrescription(), p.getType())
                    && matches(body.getSousType(), p.getSousType())
                    && (body.getDatePrescriptionDebut() == null || !date.isBefore(day(body.getDatePrescriptionDebut())))
                    && (body.getDatePrescriptionFin() == null || !date.isAfter(day(body.getDatePrescriptionFin())))
                    && matches(body.getDateNai(), s.patient() == null ? null : s.patient().getDateNai())
                    && matches(specialite, s.prescripteur() == null ? null : s.prescripteur().getSpecialite())) {
                ar.getPRESCRIPTION().add(p);
            }
        }
        return ar;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isBlank() || Objects.equals(wanted, value);
    }

    private static LocalDate day(XMLGregorianCalendar c) {
        return LocalDate.of(c.getYear(), c.getMonth(), c.getDay());
    }

    private static ERREUR erreur(String code, String libelle, String detail) {
        ERREUR e = new ERREUR();
        e.setCode(code);
        e.setLibelle(libelle);
        e.setDetail(detail);
        return e;
    }
}
