package unnamed;

/** One bitsliced mixing step over a shared state object. */
public interface BlockTransform {
  void process(byte[] input, byte[] output);
}
