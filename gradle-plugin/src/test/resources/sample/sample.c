/* Sample native library for the symbol-file tests and the README start. Build (from this folder):
 *   gcc -g -gdwarf-4 -O1 -shared -fPIC -nostdlib -o obj/x86_64/libsample.so sample.c
 *   gcc -m32 -g -gdwarf-4 -O1 -shared -fPIC -nostdlib -o obj/x86/libsample.so sample.c
 *   gcc -g -gdwarf-3 -O1 -shared -fPIC -nostdlib -o dwarf3/obj/x86_64/libsample.so sample.c
 *   gcc -g -gdwarf-4 -gdwarf64 -O1 -shared -fPIC -nostdlib -o dwarf64/obj/x86_64/libsample.so sample.c
 *   strip -o lib/<abi>/libsample.so obj/<abi>/libsample.so  (dwarf3/lib, dwarf64/lib likewise)
 */
static inline __attribute__((always_inline)) int square(int x) {
  return x * x;
}

int sum_of_squares(int a, int b) {
  return square(a) + square(b);
}

int scale(int value, int factor) {
  int result = 0;
  for (int i = 0; i < factor; i++) {
    result += value;
  }
  return result;
}
