// Build step: does what ARouter's build-time register plugin does to an app's dex. It rewrites
// LogisticsCenter.loadRouterMap() in the unpacked ARouter classes so that, before it returns, it
// calls LogisticsCenter.register(name) for every route root, provider and interceptor table of the
// app and of ARouter itself (the classes com.alibaba.android.arouter.routes.ARouter$$Root$$*, $$Providers$$*,
// $$Interceptors$$* found in the sources and in CLASSES_DIR). No dex is scanned at run time then.
// Usage: java -cp asm.jar build/ArouterRegister.java CLASSES_DIR ROUTES_SOURCE_DIR
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ArouterRegister {
    public static void main(String[] args) throws Exception {
        File target = new File(args[0], "com/alibaba/android/arouter/core/LogisticsCenter.class");
        List<String> tables = new ArrayList<>();
        // the app's tables and ARouter's own (its interceptor and autowired services), as the plugin finds both
        for (String dir : new String[]{args[1], args[0] + "/com/alibaba/android/arouter/routes"}) {
        File[] sources = new File(dir).listFiles();
        if (sources != null) {
            for (File f : sources) {
                String name = f.getName().replace(".java", "").replace(".class", "");
                if (name.startsWith("ARouter$$Root$$") || name.startsWith("ARouter$$Providers$$")
                        || name.startsWith("ARouter$$Interceptors$$")) {
                    tables.add("com.alibaba.android.arouter.routes." + name);
                }
            }
        }
        }
        java.util.Collections.sort(tables);
        ClassReader reader = new ClassReader(Files.readAllBytes(target.toPath()));
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                if (!name.equals("loadRouterMap")) {
                    return mv;
                }
                return new MethodVisitor(Opcodes.ASM9, mv) {
                    @Override
                    public void visitInsn(int opcode) {
                        if (opcode == Opcodes.RETURN) {
                            for (String table : tables) {
                                super.visitLdcInsn(table);
                                super.visitMethodInsn(Opcodes.INVOKESTATIC,
                                        "com/alibaba/android/arouter/core/LogisticsCenter", "register",
                                        "(Ljava/lang/String;)V", false);
                            }
                        }
                        super.visitInsn(opcode);
                    }

                    @Override
                    public void visitMaxs(int maxStack, int maxLocals) {
                        super.visitMaxs(Math.max(maxStack, 1), maxLocals);
                    }
                };
            }
        }, 0);
        Files.write(target.toPath(), writer.toByteArray());
        System.out.println("ARouter tables registered in loadRouterMap: " + tables);
    }
}
