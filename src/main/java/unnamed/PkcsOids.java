package unnamed;

/**
 * Interface fields are implicitly public static final and run in textual order. Any arc must
 * therefore be declared above every field or helper that branches from it.
 */
public interface PkcsOids {
   Asn1Flag pkcs1Arc = new Asn1Flag("1.2.840.113549.1.1");
   Asn1Flag rsaEncryptionOid = pkcs1Arc.branch("1");
   Asn1Flag md2RsaOid = pkcs1Arc.branch("2");
   Asn1Flag md4RsaOid = pkcs1Arc.branch("3");
   Asn1Flag md5RsaOid = pkcs1Arc.branch("4");
   Asn1Flag sha1RsaOid = pkcs1Arc.branch("5");
   Asn1Flag rsaesOaepOid = initRsaesOaepOid();

   // Builds the sibling identifier as well, keeping its side effects.
   static Asn1Flag initRsaesOaepOid() {
      pkcs1Arc.branch("6");
      return pkcs1Arc.branch("7");
   }

   Asn1Flag mgf1Oid = pkcs1Arc.branch("8");
   Asn1Flag pSpecifiedOid = pkcs1Arc.branch("9");
   Asn1Flag rsassaPssOid = pkcs1Arc.branch("10");
   Asn1Flag sha256RsaOid = pkcs1Arc.branch("11");
   Asn1Flag sha384RsaOid = pkcs1Arc.branch("12");
   Asn1Flag sha512RsaOid = pkcs1Arc.branch("13");
   Asn1Flag sha224RsaOid = pkcs1Arc.branch("14");
   Asn1Flag sha512t224RsaOid = pkcs1Arc.branch("15");
   Asn1Flag sha512t256RsaOid = pkcs1Arc.branch("16");
   Asn1Flag pkcs3Arc = new Asn1Flag("1.2.840.113549.1.3");
   Asn1Flag dhKeyAgreementOid = pkcs3Arc.branch("1");
   Asn1Flag pkcs5Arc = new Asn1Flag("1.2.840.113549.1.5");
   Asn1Flag pbeMd2DesCbcOid = pkcs5Arc.branch("1");
   Asn1Flag pbeMd5DesCbcOid = pkcs5Arc.branch("4");
   Asn1Flag pbeSha1RcOid = pkcs5Arc.branch("3");
   Asn1Flag pbeMd5RcOid = pkcs5Arc.branch("6");
   Asn1Flag pbes2Oid = pkcs5Arc.branch("10");
   Asn1Flag pbkdf2Oid = pkcs5Arc.branch("11");
   Asn1Flag pbmac1Oid = pkcs5Arc.branch("13");
   Asn1Flag scryptOid = pkcs5Arc.branch("12");
   Asn1Flag encryptionAlgArc = new Asn1Flag("1.2.840.113549.3");
   Asn1Flag desEde3CbcOid = encryptionAlgArc.branch("7");
   Asn1Flag rc2CbcOid = encryptionAlgArc.branch("2");
   Asn1Flag rc4Oid = encryptionAlgArc.branch("4");
   Asn1Flag digestArc = new Asn1Flag("1.2.840.113549.2");
   Asn1Flag md2Oid = digestArc.branch("2");
   Asn1Flag md4Oid = digestArc.branch("4");
   Asn1Flag md5Oid = digestArc.branch("5");
   /**
    * Only some identifiers call intern. Keep each call as it stands, since removing one changes
    * which identifiers intern is run on.
    */
   Asn1Flag hmacSha1Oid = digestArc.branch("7").intern();
   Asn1Flag hmacSha224Oid = digestArc.branch("8").intern();
   Asn1Flag hmacSha256Oid = digestArc.branch("9").intern();
   Asn1Flag hmacSha384Oid = digestArc.branch("10").intern();
   Asn1Flag hmacSha512Oid = digestArc.branch("11").intern();
   Asn1Flag dataContentOid = initDataContentOid();

   /**
    * The parent identifier is built and interned, then dropped. Only the effects of that call
    * remain.
    */
   static Asn1Flag initDataContentOid() {
      (new Asn1Flag("1.2.840.113549.1.7")).intern();
      return (new Asn1Flag("1.2.840.113549.1.7.1")).intern();
   }

   Asn1Flag signedDataOid = (new Asn1Flag("1.2.840.113549.1.7.2")).intern();
   Asn1Flag encryptedDataOid = initEncryptedDataOid();

   /**
    * Three sibling identifiers are interned ahead of the returned one. No field keeps them.
    */
   static Asn1Flag initEncryptedDataOid() {
      (new Asn1Flag("1.2.840.113549.1.7.3")).intern();
      (new Asn1Flag("1.2.840.113549.1.7.4")).intern();
      (new Asn1Flag("1.2.840.113549.1.7.5")).intern();
      return (new Asn1Flag("1.2.840.113549.1.7.6")).intern();
   }

   Asn1Flag pkcs9Arc = new Asn1Flag("1.2.840.113549.1.9");
   Asn1Flag emailAddressOid = pkcs9Arc.branch("1").intern();
   Asn1Flag unstructuredNameOid = pkcs9Arc.branch("2").intern();
   Asn1Flag signingTimeOid = initSigningTimeOid();

   /**
    * Branches 3 to 7 are interned only for their side effects. Only branch 8 is stored.
    */
   static Asn1Flag initSigningTimeOid() {
      pkcs9Arc.branch("3").intern();
      pkcs9Arc.branch("4").intern();
      pkcs9Arc.branch("5").intern();
      pkcs9Arc.branch("6").intern();
      pkcs9Arc.branch("7").intern();
      return pkcs9Arc.branch("8").intern();
   }

   Asn1Flag smimeArc = initSmimeArc();

   static Asn1Flag initSmimeArc() {
      // Same pattern: the earlier branches are interned and dropped, and only the last one is
      // kept.
      pkcs9Arc.branch("9").intern();
      pkcs9Arc.branch("13").intern();
      pkcs9Arc.branch("14").intern();
      pkcs9Arc.branch("15").intern();
      return pkcs9Arc.branch("16").intern();
   }

   Asn1Flag friendlyNameOid = pkcs9Arc.branch("20").intern();
   Asn1Flag localKeyIdOid = pkcs9Arc.branch("21").intern();
   Asn1Flag certTypesOid = initCertTypesOid();

   /**
    * Branch 22.1 is built first and discarded. The stored value is the shorter branch 22.
    */
   static Asn1Flag initCertTypesOid() {
      pkcs9Arc.branch("22.1");
      return pkcs9Arc.branch("22");
   }

   Asn1Flag x509CertOid = certTypesOid.branch("1").intern();
   Asn1Flag crlTypesOid = initCrlTypesOid();

   /**
    * This reads certTypesOid, so the field must stay below it. Placed higher, certTypesOid would
    * still be null and the call would throw NullPointerException.
    */
   static Asn1Flag initCrlTypesOid() {
      certTypesOid.branch("2").intern();
      return pkcs9Arc.branch("23");
   }

   Asn1Flag smimeAttrArc = initSmimeAttrArc();

   /**
    * This depends on crlTypesOid already being set, so the same ordering rule applies.
    */
   static Asn1Flag initSmimeAttrArc() {
      crlTypesOid.branch("1").intern();
      pkcs9Arc.branch("52").intern();
      pkcs9Arc.branch("15.1");
      pkcs9Arc.branch("15.2");
      pkcs9Arc.branch("15.3");
      return new Asn1Flag("1.2.840.113549.1.9.16.1");
   }

   Asn1Flag smimeAlgorithmArc = initSmimeAlgorithmArc();

   /**
    * This branches from smimeAttrArc and returns a branch of smimeArc, so both must be declared
    * above the field that calls it.
    */
   static Asn1Flag initSmimeAlgorithmArc() {
      smimeAttrArc.branch("2");
      smimeAttrArc.branch("4");
      smimeAttrArc.branch("9");
      smimeAttrArc.branch("23");
      smimeAttrArc.branch("31");
      return smimeArc.branch("3");
   }

   Asn1Flag sigFormatArc = initSigFormatArc();

   static Asn1Flag initSigFormatArc() {
      smimeAlgorithmArc.branch("9");
      smimeAlgorithmArc.branch("14");
      return new Asn1Flag("1.2.840.113549.1.9.16.6");
   }

   Asn1Flag smimeContentArc = initSmimeContentArc();

   static Asn1Flag initSmimeContentArc() {
      sigFormatArc.branch("1");
      sigFormatArc.branch("2");
      sigFormatArc.branch("3");
      sigFormatArc.branch("4");
      sigFormatArc.branch("5");
      sigFormatArc.branch("6");
      return new Asn1Flag("1.2.840.113549.1.9.16.2");
   }

   Asn1Flag smimeCapabilitiesOid = initSmimeCapabilitiesOid();

   static Asn1Flag initSmimeCapabilitiesOid() {
      smimeContentArc.branch("1");
      smimeContentArc.branch("4");
      smimeContentArc.branch("5");
      smimeContentArc.branch("10");
      smimeContentArc.branch("11");
      smimeContentArc.branch("12");
      smimeContentArc.branch("47");
      smimeContentArc.branch("7");
      smimeContentArc.branch("14");
      return smimeContentArc.branch("15");
   }

   Asn1Flag contentTypeAlgOid = smimeContentArc.branch("16");
   Asn1Flag smimeAlgOid = smimeContentArc.branch("17");
   Asn1Flag smimeSomeOid = initSmimeSomeOid();

   static Asn1Flag initSmimeSomeOid() {
      smimeContentArc.branch("18");
      return smimeContentArc.branch("19");
   }

   Asn1Flag pkcs12Arc = initPkcs12Arc();

   /**
    * Every call before the return builds an identifier that no field keeps. The returned arc does
    * not derive from them.
    */
   static Asn1Flag initPkcs12Arc() {
      smimeContentArc.branch("20");
      smimeContentArc.branch("21");
      smimeContentArc.branch("22");
      smimeContentArc.branch("23");
      smimeContentArc.branch("24");
      smimeContentArc.branch("25");
      smimeContentArc.branch("26");
      smimeContentArc.branch("27");
      smimeContentArc.branch("37");
      smimeContentArc.branch("38");
      smimeContentArc.branch("54");
      smimeContentArc.branch("43");
      smimeContentArc.branch("40");
      new Asn1Flag("1.2.840.113549.1.9.16.5.1");
      new Asn1Flag("1.2.840.113549.1.9.16.5.2");
      return new Asn1Flag("1.2.840.113549.1.12");
   }

   Asn1Flag keyBagArc = pkcs12Arc.branch("10.1");
   Asn1Flag pkcs12KeyBagOid = keyBagArc.branch("1");
   Asn1Flag pkcs12ShroudedKeyBagOid = keyBagArc.branch("2");
   Asn1Flag certBagOid = keyBagArc.branch("3");
   Asn1Flag pkcs12PbeArc = initPkcs12PbeArc();

   /**
    * keyBagArc branches 4 to 6 are built only for their side effects before the returned branch.
    */
   static Asn1Flag initPkcs12PbeArc() {
      keyBagArc.branch("4");
      keyBagArc.branch("5");
      keyBagArc.branch("6");
      return pkcs12Arc.branch("1");
   }

   Asn1Flag pbeWithSha1And128BitRc4Oid = pkcs12PbeArc.branch("1");
   Asn1Flag pbeWithSha1And40BitRc4Oid = pkcs12PbeArc.branch("2");
   Asn1Flag pbeWithSha1And3KeyDesOid = pkcs12PbeArc.branch("3");
   Asn1Flag pbeWithSha1And2KeyDesOid = pkcs12PbeArc.branch("4");
   Asn1Flag pbeWithSha1And128BitRc2Oid = pkcs12PbeArc.branch("5");
   Asn1Flag pbeWithSha1And40BitRc2Oid = pkcs12PbeArc.branch("6");
   Asn1Flag keyAgreementOid = initKeyAgreementOid();

   /**
    * The branch call runs only for its side effects. The stored value is built from a full string.
    */
   static Asn1Flag initKeyAgreementOid() {
      pkcs12PbeArc.branch("6");
      return new Asn1Flag("1.2.840.113549.1.9.16.3.6");
   }

   Asn1Flag keyWrapOid = new Asn1Flag("1.2.840.113549.1.9.16.3.7");
   Asn1Flag keyAgreeAlgOid = new Asn1Flag("1.2.840.113549.1.9.16.3.5");
   Asn1Flag compressionOid = new Asn1Flag("1.2.840.113549.1.9.16.3.10");
}
