package unnamed;

import org.bouncycastle.util.Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Encodable;

/**
 * Choice between two explicitly tagged items; a parsed instance holds exactly one, under tag 0 or
 * tag 1.
 */
public class TaggedChoice
    extends ASN1Encodable
    implements Encodable
{
    public TaggedItem firstTagged;
    public TaggedItem secondTagged;

    /**
     * Null passes through as null. Anything other than a TaggedChoice or a tagged object is
     * rejected.
     */
    public static TaggedChoice fromObject(Object obj)
    {
        if (obj == null || obj instanceof TaggedChoice)
        {
            return (TaggedChoice)obj;
        }
        else if (obj instanceof Asn1Tagged)
        {
            return new TaggedChoice((Asn1Tagged)obj);
        }

        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass());
    }

    public TaggedChoice(Asn1Tagged choice)
    {
        switch (choice.getTagNo())
        {
        case 0:
            firstTagged = TaggedItem.fromTagged(choice, true);
            break;
        case 1:
            secondTagged = TaggedItem.fromTagged(choice, true);
            break;
        default:
            throw new IllegalArgumentException("unknown tag: " + choice.getTagNo());
        }
    }

    @Override
    public ASN1Primitive toAsn1Object()
    {
        // firstTagged takes precedence; when it is null the value is encoded under tag 1.
        return firstTagged != null ? new TaggedValue(true, 0, firstTagged)
                                    : new TaggedValue(true, 1, secondTagged);
    }

    public TaggedItem getSecondTagged() {
        return this.secondTagged;
    }

    public TaggedItem getFirstTagged() {
        return this.firstTagged;
    }
}
