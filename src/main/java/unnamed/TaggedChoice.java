/*
 * Models an ASN.1 choice between two GeneralName values told apart by an explicit context tag, 0
 * or 1. Parsing reads the tag number and fills the matching field, leaving the other null;
 * encoding writes back whichever field is set under its own tag.
 */
package unnamed;

import org.bouncycastle.asn1.x509.GeneralName;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.util.Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;

public class TaggedChoice
    extends ASN1Object
    implements Encodable
{
    public GeneralName firstTagged;
    public GeneralName secondTagged;

    /**
     * Null is returned as null and an existing instance is returned as is; a tagged object is
     * parsed, and any other type throws.
     */
    public static TaggedChoice fromObject(Object obj)
    {
        if (obj == null || obj instanceof TaggedChoice)
        {
            return (TaggedChoice)obj;
        }
        else if (obj instanceof ASN1TaggedObject)
        {
            return new TaggedChoice((ASN1TaggedObject)obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    /**
     * Explicit tagging (true) means the GeneralName sits inside the tag rather than replacing it.
     * For example, a [1] tag fills only secondTagged, while a [2] tag throws.
     */
    public TaggedChoice(ASN1TaggedObject choice)
    {
        switch (choice.getTagNo())
        {
        case 0:
            firstTagged = GeneralName.getInstance(choice, true);
            break;
        case 1:
            secondTagged = GeneralName.getInstance(choice, true);
            break;
        default:
            throw new IllegalArgumentException("unknown tag: " + choice.getTagNo());
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Prefers tag 0: when firstTagged is set it is written under tag 0, otherwise secondTagged
        // is written under tag 1.
        return firstTagged != null ? new DERTaggedObject(true, 0, firstTagged)
                                    : new DERTaggedObject(true, 1, secondTagged);
    }

    public GeneralName getSecondTagged() {
        return this.secondTagged;
    }

    public GeneralName getFirstTagged() {
        return this.firstTagged;
    }
}
