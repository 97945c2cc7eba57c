/*
 * Build step run after aapt: aapt always gives type id 1 to attr, so it puts the icon at 0x7f020000,
 * while R.java holds it at 0x7f010000. This swaps the ids of types 1 and 2 (attr and drawable) and
 * their names in the resources.arsc of the packaged resources given as the argument.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

class Renumber{
 public static void main(String[] a)throws Exception{
  try(FileSystem apk=FileSystems.newFileSystem(Path.of(a[0]),Map.of("compressionMethod","STORED"))){
   Path arsc=apk.getPath("resources.arsc");
   ByteBuffer b=ByteBuffer.wrap(Files.readAllBytes(arsc)).order(ByteOrder.LITTLE_ENDIAN);
   // the package chunk follows the table header and the global string pool
   int pkg=b.getShort(2)+b.getInt(b.getShort(2)+4);
   // swap the first two entries of the type names' offsets, which follow the 28-byte pool header
   int names=pkg+b.getInt(pkg+268)+28,first=b.getInt(names);
   b.putInt(names,b.getInt(names+4)).putInt(names+4,first);
   // type spec (0x202) and type (0x201) chunks hold their type id at byte 8
   for(int c=pkg+b.getShort(pkg+2);c<pkg+b.getInt(pkg+4);c+=b.getInt(c+4))if(b.getShort(c)==0x202||b.getShort(c)==0x201){int id=b.get(c+8);b.put(c+8,(byte)(id==1?2:id==2?1:id));}
   Files.write(arsc,b.array());
  }
 }
}
