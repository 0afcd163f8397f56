/*
 * Declares object identifiers as interface constants, each built from a base arc with branch,
 * which appends one or more numeric arcs. Fields initialize in textual order, so a field may only
 * branch from arcs declared above it; a direct forward reference does not compile, and one inside
 * an init method reads null. Where a field needs other identifiers built first, a static init
 * method builds them, discards them and returns the stored value. intern places an identifier in
 * the library's shared pool so equal identifiers parsed elsewhere can resolve to the same
 * instance.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface PkcsOids {
   /**
    * Base for the group below; rsaEncryptionOid, for example, is this arc with 1 appended,
    * 1.2.840.113549.1.1.1.
    */
   ASN1ObjectIdentifier pkcs1Arc = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
   ASN1ObjectIdentifier rsaEncryptionOid = pkcs1Arc.branch("1");
   ASN1ObjectIdentifier md2RsaOid = pkcs1Arc.branch("2");
   ASN1ObjectIdentifier md4RsaOid = pkcs1Arc.branch("3");
   ASN1ObjectIdentifier md5RsaOid = pkcs1Arc.branch("4");
   ASN1ObjectIdentifier sha1RsaOid = pkcs1Arc.branch("5");
   /**
    * Holds pkcs1Arc with 7 appended, 1.2.840.113549.1.1.7.
    */
   ASN1ObjectIdentifier rsaesOaepOid = initRsaesOaepOid();

   // Builds the sibling identifier as well, keeping its side effects.
   static ASN1ObjectIdentifier initRsaesOaepOid() {
      pkcs1Arc.branch("6");
      return pkcs1Arc.branch("7");
   }

   ASN1ObjectIdentifier mgf1Oid = pkcs1Arc.branch("8");
   ASN1ObjectIdentifier pSpecifiedOid = pkcs1Arc.branch("9");
   /**
    * branch takes the suffix as text, so "10" adds one arc with value ten, giving
    * 1.2.840.113549.1.1.10.
    */
   ASN1ObjectIdentifier rsassaPssOid = pkcs1Arc.branch("10");
   ASN1ObjectIdentifier sha256RsaOid = pkcs1Arc.branch("11");
   ASN1ObjectIdentifier sha384RsaOid = pkcs1Arc.branch("12");
   ASN1ObjectIdentifier sha512RsaOid = pkcs1Arc.branch("13");
   ASN1ObjectIdentifier sha224RsaOid = pkcs1Arc.branch("14");
   ASN1ObjectIdentifier sha512t224RsaOid = pkcs1Arc.branch("15");
   ASN1ObjectIdentifier sha512t256RsaOid = pkcs1Arc.branch("16");
   /**
    * Independent base, not branched from pkcs1Arc, so it only has to come before
    * dhKeyAgreementOid.
    */
   ASN1ObjectIdentifier pkcs3Arc = new ASN1ObjectIdentifier("1.2.840.113549.1.3");
   ASN1ObjectIdentifier dhKeyAgreementOid = pkcs3Arc.branch("1");
   ASN1ObjectIdentifier pkcs5Arc = new ASN1ObjectIdentifier("1.2.840.113549.1.5");
   ASN1ObjectIdentifier pbeMd2DesCbcOid = pkcs5Arc.branch("1");
   /**
    * Suffixes here are not in numeric order; each value depends only on its own suffix, so
    * reordering these lines keeps every value.
    */
   ASN1ObjectIdentifier pbeMd5DesCbcOid = pkcs5Arc.branch("4");
   ASN1ObjectIdentifier pbeSha1RcOid = pkcs5Arc.branch("3");
   ASN1ObjectIdentifier pbeMd5RcOid = pkcs5Arc.branch("6");
   ASN1ObjectIdentifier pbes2Oid = pkcs5Arc.branch("10");
   ASN1ObjectIdentifier pbkdf2Oid = pkcs5Arc.branch("11");
   ASN1ObjectIdentifier pbmac1Oid = pkcs5Arc.branch("13");
   ASN1ObjectIdentifier scryptOid = pkcs5Arc.branch("12");
   /**
    * A separate arc ending in .3 directly under 1.2.840.113549, unlike the .1.x arcs above.
    */
   ASN1ObjectIdentifier encryptionAlgArc = new ASN1ObjectIdentifier("1.2.840.113549.3");
   ASN1ObjectIdentifier desEde3CbcOid = encryptionAlgArc.branch("7");
   ASN1ObjectIdentifier rc2CbcOid = encryptionAlgArc.branch("2");
   ASN1ObjectIdentifier rc4Oid = encryptionAlgArc.branch("4");
   ASN1ObjectIdentifier digestArc = new ASN1ObjectIdentifier("1.2.840.113549.2");
   ASN1ObjectIdentifier md2Oid = digestArc.branch("2");
   ASN1ObjectIdentifier md4Oid = digestArc.branch("4");
   ASN1ObjectIdentifier md5Oid = digestArc.branch("5");
   /**
    * From here on most values are interned, so the pooled instance is what gets stored.
    */
   ASN1ObjectIdentifier hmacSha1Oid = digestArc.branch("7").intern();
   ASN1ObjectIdentifier hmacSha224Oid = digestArc.branch("8").intern();
   ASN1ObjectIdentifier hmacSha256Oid = digestArc.branch("9").intern();
   ASN1ObjectIdentifier hmacSha384Oid = digestArc.branch("10").intern();
   ASN1ObjectIdentifier hmacSha512Oid = digestArc.branch("11").intern();
   ASN1ObjectIdentifier dataContentOid = initDataContentOid();

   /**
    * Interns the parent identifier ending in 1.7 before returning its child ending in 1.7.1.
    */
   static ASN1ObjectIdentifier initDataContentOid() {
      (new ASN1ObjectIdentifier("1.2.840.113549.1.7")).intern();
      return (new ASN1ObjectIdentifier("1.2.840.113549.1.7.1")).intern();
   }

   ASN1ObjectIdentifier signedDataOid = (new ASN1ObjectIdentifier("1.2.840.113549.1.7.2")).intern();
   ASN1ObjectIdentifier encryptedDataOid = initEncryptedDataOid();

   /**
    * Interns the identifiers ending in 1.7.3 through 1.7.5 for their pool entries and stores only
    * 1.7.6.
    */
   static ASN1ObjectIdentifier initEncryptedDataOid() {
      (new ASN1ObjectIdentifier("1.2.840.113549.1.7.3")).intern();
      (new ASN1ObjectIdentifier("1.2.840.113549.1.7.4")).intern();
      (new ASN1ObjectIdentifier("1.2.840.113549.1.7.5")).intern();
      return (new ASN1ObjectIdentifier("1.2.840.113549.1.7.6")).intern();
   }

   ASN1ObjectIdentifier pkcs9Arc = new ASN1ObjectIdentifier("1.2.840.113549.1.9");
   ASN1ObjectIdentifier emailAddressOid = pkcs9Arc.branch("1").intern();
   ASN1ObjectIdentifier unstructuredNameOid = pkcs9Arc.branch("2").intern();
   ASN1ObjectIdentifier signingTimeOid = initSigningTimeOid();

   /**
    * Interns suffixes 3 through 7 of pkcs9Arc and returns suffix 8, 1.2.840.113549.1.9.8.
    */
   static ASN1ObjectIdentifier initSigningTimeOid() {
      pkcs9Arc.branch("3").intern();
      pkcs9Arc.branch("4").intern();
      pkcs9Arc.branch("5").intern();
      pkcs9Arc.branch("6").intern();
      pkcs9Arc.branch("7").intern();
      return pkcs9Arc.branch("8").intern();
   }

   /**
    * Resolves to pkcs9Arc with 16 appended, 1.2.840.113549.1.9.16; later init methods branch from
    * it.
    */
   ASN1ObjectIdentifier smimeArc = initSmimeArc();

   static ASN1ObjectIdentifier initSmimeArc() {
      pkcs9Arc.branch("9").intern();
      pkcs9Arc.branch("13").intern();
      pkcs9Arc.branch("14").intern();
      pkcs9Arc.branch("15").intern();
      return pkcs9Arc.branch("16").intern();
   }

   ASN1ObjectIdentifier friendlyNameOid = pkcs9Arc.branch("20").intern();
   ASN1ObjectIdentifier localKeyIdOid = pkcs9Arc.branch("21").intern();
   ASN1ObjectIdentifier certTypesOid = initCertTypesOid();

   /**
    * branch("22.1") appends two arcs at once, while the stored value is the shorter
    * 1.2.840.113549.1.9.22.
    */
   static ASN1ObjectIdentifier initCertTypesOid() {
      pkcs9Arc.branch("22.1");
      return pkcs9Arc.branch("22");
   }

   /**
    * Depends on certTypesOid being set on the line above, giving 1.2.840.113549.1.9.22.1.
    */
   ASN1ObjectIdentifier x509CertOid = certTypesOid.branch("1").intern();
   ASN1ObjectIdentifier crlTypesOid = initCrlTypesOid();

   /**
    * Interns certTypesOid plus 2, then returns pkcs9Arc plus 23, which crlTypesOid holds.
    */
   static ASN1ObjectIdentifier initCrlTypesOid() {
      certTypesOid.branch("2").intern();
      return pkcs9Arc.branch("23");
   }

   /**
    * Built from a full string rather than by branching, yet equal to smimeArc with 1 appended.
    */
   ASN1ObjectIdentifier smimeAttrArc = initSmimeAttrArc();

   static ASN1ObjectIdentifier initSmimeAttrArc() {
      crlTypesOid.branch("1").intern();
      pkcs9Arc.branch("52").intern();
      pkcs9Arc.branch("15.1");
      pkcs9Arc.branch("15.2");
      pkcs9Arc.branch("15.3");
      return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1");
   }

   ASN1ObjectIdentifier smimeAlgorithmArc = initSmimeAlgorithmArc();

   /**
    * Uses both smimeAttrArc and smimeArc, so both must already be set; returns
    * 1.2.840.113549.1.9.16.3.
    */
   static ASN1ObjectIdentifier initSmimeAlgorithmArc() {
      smimeAttrArc.branch("2");
      smimeAttrArc.branch("4");
      smimeAttrArc.branch("9");
      smimeAttrArc.branch("23");
      smimeAttrArc.branch("31");
      return smimeArc.branch("3");
   }

   ASN1ObjectIdentifier sigFormatArc = initSigFormatArc();

   static ASN1ObjectIdentifier initSigFormatArc() {
      smimeAlgorithmArc.branch("9");
      smimeAlgorithmArc.branch("14");
      return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6");
   }

   ASN1ObjectIdentifier smimeContentArc = initSmimeContentArc();

   /**
    * Builds six identifiers under sigFormatArc, then returns 1.2.840.113549.1.9.16.2 for
    * smimeContentArc.
    */
   static ASN1ObjectIdentifier initSmimeContentArc() {
      sigFormatArc.branch("1");
      sigFormatArc.branch("2");
      sigFormatArc.branch("3");
      sigFormatArc.branch("4");
      sigFormatArc.branch("5");
      sigFormatArc.branch("6");
      return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2");
   }

   /**
    * Value is smimeContentArc with 15 appended; the other suffixes are built in the method and
    * dropped.
    */
   ASN1ObjectIdentifier smimeCapabilitiesOid = initSmimeCapabilitiesOid();

   static ASN1ObjectIdentifier initSmimeCapabilitiesOid() {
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

   ASN1ObjectIdentifier contentTypeAlgOid = smimeContentArc.branch("16");
   ASN1ObjectIdentifier smimeAlgOid = smimeContentArc.branch("17");
   ASN1ObjectIdentifier smimeSomeOid = initSmimeSomeOid();

   static ASN1ObjectIdentifier initSmimeSomeOid() {
      smimeContentArc.branch("18");
      return smimeContentArc.branch("19");
   }

   ASN1ObjectIdentifier pkcs12Arc = initPkcs12Arc();

   /**
    * Returns a new base, 1.2.840.113549.1.12, after building identifiers under smimeContentArc and
    * two under 1.9.16.5.
    */
   static ASN1ObjectIdentifier initPkcs12Arc() {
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
      new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
      new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.2");
      return new ASN1ObjectIdentifier("1.2.840.113549.1.12");
   }

   /**
    * Two-arc suffix: keyBagArc is 1.2.840.113549.1.12.10.1, and the next three fields add 1, 2 and
    * 3 to it.
    */
   ASN1ObjectIdentifier keyBagArc = pkcs12Arc.branch("10.1");
   ASN1ObjectIdentifier pkcs12KeyBagOid = keyBagArc.branch("1");
   ASN1ObjectIdentifier pkcs12ShroudedKeyBagOid = keyBagArc.branch("2");
   ASN1ObjectIdentifier certBagOid = keyBagArc.branch("3");
   ASN1ObjectIdentifier pkcs12PbeArc = initPkcs12PbeArc();

   /**
    * Must run after keyBagArc is set; returns pkcs12Arc plus 1, the base for the six fields below.
    */
   static ASN1ObjectIdentifier initPkcs12PbeArc() {
      keyBagArc.branch("4");
      keyBagArc.branch("5");
      keyBagArc.branch("6");
      return pkcs12Arc.branch("1");
   }

   /**
    * Suffixes 1 to 6 of pkcs12PbeArc, so this one is 1.2.840.113549.1.12.1.1.
    */
   ASN1ObjectIdentifier pbeWithSha1And128BitRc4Oid = pkcs12PbeArc.branch("1");
   ASN1ObjectIdentifier pbeWithSha1And40BitRc4Oid = pkcs12PbeArc.branch("2");
   ASN1ObjectIdentifier pbeWithSha1And3KeyDesOid = pkcs12PbeArc.branch("3");
   ASN1ObjectIdentifier pbeWithSha1And2KeyDesOid = pkcs12PbeArc.branch("4");
   ASN1ObjectIdentifier pbeWithSha1And128BitRc2Oid = pkcs12PbeArc.branch("5");
   ASN1ObjectIdentifier pbeWithSha1And40BitRc2Oid = pkcs12PbeArc.branch("6");
   ASN1ObjectIdentifier keyAgreementOid = initKeyAgreementOid();

   /**
    * Builds pkcs12PbeArc plus 6, the value pbeWithSha1And40BitRc2Oid already holds, then returns
    * an identifier built from a full string.
    */
   static ASN1ObjectIdentifier initKeyAgreementOid() {
      pkcs12PbeArc.branch("6");
      return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
   }

   ASN1ObjectIdentifier keyWrapOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.7");
   ASN1ObjectIdentifier keyAgreeAlgOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.5");
   ASN1ObjectIdentifier compressionOid = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.10");
}
