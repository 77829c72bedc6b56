/*
 * Seeds every public field of one zzbn with a different non-zero value, runs the four
 * BlockTransform steps over it in a fixed order, then prints each field whose value ended up
 * different from its seed. The steps share that single state object, so each sees what the earlier
 * ones wrote; the printout shows only the net change after all four.
 */
import com.google.android.gms.internal.ads.zzbn;

import java.lang.reflect.Field;

import unnamed.AccessMarker;
import unnamed.BitsliceCipher;
import unnamed.BitslicePermutation;
import unnamed.BlockTransform;
import unnamed.ConstructionMarker;
import unnamed.Permutation;
import unnamed.SlicedPermutation;

/** Runs the four transforms over one shared zzbn and prints each field they changed. */
public class TransformsExample {
    public static void main(String[] args) throws Exception {
        zzbn state = new zzbn();
        Field[] fields = zzbn.class.getFields();
        long[] before = new long[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Field i gets the constant times i+1, wrapping modulo 2^64; the constant is odd, so
            // no two seeds match and none is zero. For example, field 1 gets 3c6ef372fe94f82a,
            // which is twice the constant with the carry dropped.
            before[i] = 0x9E3779B97F4A7C15L * (i + 1);
            fields[i].setLong(state, before[i]);
        }
        BlockTransform[] steps = {
                new BitsliceCipher(state, new ConstructionMarker()),
                new BitslicePermutation(state, new AccessMarker()),
                new Permutation(state, new AccessMarker()),
                new SlicedPermutation(state, new AccessMarker())};
        for (BlockTransform step : steps) {
            // The buffers are fresh zeroed arrays that are thrown away afterwards, so only the
            // effect on the shared state is observed.
            step.process(new byte[16], new byte[16]);
        }
        for (int i = 0; i < fields.length; i++) {
            long after = fields[i].getLong(state);
            // Fields that a step wrote back to their seed value, or never touched, are not
            // printed.
            if (after != before[i]) {
                System.out.printf("%-3s %016x -> %016x%n", fields[i].getName(), before[i], after);
            }
        }
    }
}
