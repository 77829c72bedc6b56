package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.ads.zzbn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SplittableRandom;
import java.util.function.Function;

import org.junit.Test;

/** L1–L4: each transform rewrites the shared zzbn in place, exactly as its statements say. */
public class TransformsTest {

    private static final Field[] FIELDS = zzbn.class.getFields();

    static {
        Arrays.sort(FIELDS, Comparator.comparing(Field::getName));
    }

    @Test
    public void bitsliceCipher() throws Exception {
        check(state -> new BitsliceCipher(state, new ConstructionMarker()), 2400172155843878680L);
    }

    @Test
    public void bitslicePermutation() throws Exception {
        check(state -> new BitslicePermutation(state, new AccessMarker()), -8872469188886575796L);
    }

    @Test
    public void permutation() throws Exception {
        check(state -> new Permutation(state, new AccessMarker()), 5380389127365354076L);
    }

    @Test
    public void slicedPermutation() throws Exception {
        check(state -> new SlicedPermutation(state, null), 248063302716116555L);
    }

    /**
     * From a seeded state: a first call through one object and a second through another object over
     * the same zzbn give the recorded digest; the byte arrays are untouched and null is accepted;
     * and flipping one bit of one field changes no other bit position.
     */
    private static void check(Function<zzbn, BlockTransform> make, long expected) throws Exception {
        zzbn state = seeded();
        byte[] input = {1, 2, 3};
        byte[] output = new byte[3];
        make.apply(state).process(input, output);
        make.apply(state).process(null, null);
        assertEquals(expected, digest(state));
        assertArrayEquals(new byte[]{1, 2, 3}, input);
        assertArrayEquals(new byte[3], output);

        for (int bit : new int[]{0, 37, 63}) {
            for (Field flipped : FIELDS) {
                zzbn one = seeded();
                zzbn other = seeded();
                flipped.setLong(other, flipped.getLong(other) ^ 1L << bit);
                make.apply(one).process(null, null);
                make.apply(other).process(null, null);
                for (Field field : FIELDS) {
                    assertEquals(flipped.getName() + " -> " + field.getName(), 0,
                            (field.getLong(one) ^ field.getLong(other)) & ~(1L << bit));
                }
            }
        }
    }

    private static zzbn seeded() throws IllegalAccessException {
        zzbn state = new zzbn();
        SplittableRandom random = new SplittableRandom(42);
        for (Field field : FIELDS) {
            field.setLong(state, random.nextLong());
        }
        return state;
    }

    private static long digest(zzbn state) throws IllegalAccessException {
        long digest = 17;
        for (Field field : FIELDS) {
            digest = digest * 31 + field.getLong(state);
        }
        return digest;
    }
}
