/*
 * Builds annotated views of a class's fields, methods and constructors by merging the annotations
 * declared on each member with those declared on a matching member of a mix-in class. Each merge
 * starts from the member's own annotations, adds the mix-in's through addAnnotations, and turns
 * the collector into a MultiHolder with createDefaultState. When the context is null, methods and
 * constructors get blank holders and nothing is read. The annotationsEnabled flag gates the
 * merging of field, parameter and constructor annotations. ConstructorInfo objects act as a cache:
 * annotation arrays and the parameter count are stored back into them on first use.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnnotatedMemberResolver extends MemberResolverBase {
   /**
    * Holds an EmptyTypes or a MapperConfig, depending on which constructor built the resolver.
    * collectFields casts it to EmptyTypes, while resolveMethod and resolveConstructor cast it to
    * MapperConfig, so a call whose cast does not match the stored type throws ClassCastException.
    */
   public final Object config;
   public final boolean annotationsEnabled;
   /**
    * Supplies mix-in classes to collectFields. It stays null when the resolver is built with a
    * null context or with the three-argument constructor, and then collectFields applies no
    * mix-ins.
    */
   public Object mixInResolver;

   public AnnotatedMemberResolver(ResolverContext context, EmptyTypes config, MixInResolver mixInResolver, boolean annotationsEnabled) {
      super(context);
      this.config = config;
      this.mixInResolver = context == null ? null : mixInResolver;
      this.annotationsEnabled = annotationsEnabled;
   }

   /**
    * Produces one MultiHolder per parameter; entry i combines annotations[i] with
    * mixInAnnotations[i] when a mix-in array is given. With annotations disabled it returns the
    * shared EMPTY_HOLDERS array, whatever the parameter count.
    */
   public MultiHolder[] toParameterAnnotations(Annotation[][] annotations, Annotation[][] mixInAnnotations) {
      if (!this.annotationsEnabled) {
         return EMPTY_HOLDERS;
      } else {
         int length = annotations.length;
         MultiHolder[] holders = new MultiHolder[length];

         for (int i = 0; i < length; ++i) {
            ComposeUtils collector = addAnnotations(SingletonHolder.EMPTY_COLLECTOR, annotations[i]);
            // mixInAnnotations is read at the same index as annotations, so it must have at least
            // as many entries or an ArrayIndexOutOfBoundsException follows.
            if (mixInAnnotations != null) {
               collector = addAnnotations(collector, mixInAnnotations[i]);
            }

            holders[i] = collector.createDefaultState();
         }

         return holders;
      }
   }

   /**
    * Merges a constructor's own annotations with those of its mix-in constructor, own annotations
    * first. With annotations disabled it returns a fresh blank holder and reads nothing.
    */
   public MultiHolder mergeAnnotations(ConstructorInfo info, ConstructorInfo mixIn) {
      if (!this.annotationsEnabled) {
         return new MultiHolder((byte) 1, false);
      } else {
         Annotation[] annotations = info.annotations;
         // A null array means the constructor has not been read yet; the result of
         // getDeclaredAnnotations is stored on info so later calls reuse it.
         if (annotations == null) {
            annotations = info.constructor.getDeclaredAnnotations();
            info.annotations = annotations;
         }

         ComposeUtils collector = collectorFrom(annotations);
         if (mixIn != null) {
            Annotation[] mixInAnnotations = mixIn.annotations;
            if (mixInAnnotations == null) {
               mixInAnnotations = mixIn.constructor.getDeclaredAnnotations();
               mixIn.annotations = mixInAnnotations;
            }

            collector = addAnnotations(collector, mixInAnnotations);
         }

         return collector.createDefaultState();
      }
   }

   /**
    * Recurses up the supertype chain and returns an insertion-ordered map from name to every
    * non-static, non-synthetic instance field, with supertype fields first. Each field carries its
    * annotations. The map is created lazily, so the result is null when no level declares such a
    * field.
    */
   public final Map collectFields(TypeContext typeContext, BaseTypeDescriptor type) {
      BaseTypeDescriptor superType = type.getSuperType();
      // A type with no supertype stops the recursion at once, so its own declared fields are never
      // read.
      if (superType == null) {
         return null;
      }

      Class rawType = type.rawType;
      // Each level gets a new CodecWrapper built from its supertype's bindings, and that wrapper
      // serves as the typeContext for the supertype's fields.
      Map fields = this.collectFields(new CodecWrapper((EmptyTypes) this.config, superType.getBindings(), (byte) 21), superType);
      for (Field field : rawType.getDeclaredFields()) {
         if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers())) {
            if (fields == null) {
               fields = new LinkedHashMap();
            }

            AnnotatedField annotatedField = new AnnotatedField(typeContext, field);
            if (this.annotationsEnabled) {
               annotatedField.collector = addAnnotations(SingletonHolder.EMPTY_COLLECTOR, field.getDeclaredAnnotations());
            }

            // Putting an existing name replaces the inherited entry with this subclass's field.
            // LinkedHashMap keeps that key at its original position, so a hiding field stays in
            // the supertype's slot in iteration order.
            fields.put(field.getName(), annotatedField);
         }
      }

      MixInResolver mixIns = (MixInResolver) this.mixInResolver;
      // Mix-in fields only add annotations to fields already in the map, matched by name, and the
      // map already holds inherited fields. A mix-in for this type can therefore annotate fields
      // declared higher up. Classes are scanned in the order findSuperTypes returns them, and a
      // mix-in field with no matching name is ignored.
      if (mixIns != null && fields != null) {
         Class mixInClass = mixIns.findMixInClass(rawType);
         if (mixInClass != null) {
            ArrayList superTypes = AnnotationCache.findSuperTypes(mixInClass, rawType, true);
            int size = superTypes.size();

            for (int i = 0; i < size; ++i) {
               for (Field mixInField : ((Class) superTypes.get(i)).getDeclaredFields()) {
                  if (!mixInField.isSynthetic() && !Modifier.isStatic(mixInField.getModifiers())) {
                     AnnotatedField annotatedField = (AnnotatedField) fields.get(mixInField.getName());
                     if (annotatedField != null) {
                        annotatedField.collector = addAnnotations(annotatedField.collector, mixInField.getDeclaredAnnotations());
                     }
                  }
               }
            }
         }
      }

      return fields;
   }

   public final AnnotatedMethod resolveMethod(Method method, Method mixIn) {
      MapperConfig config = (MapperConfig) this.config;
      int length = method.getParameterTypes().length;
      ResolverContext context = (ResolverContext) this.context;
      MultiHolder[] holders = EMPTY_HOLDERS;
      // Without a context nothing is read by reflection: the method and each of its parameters get
      // their own blank holder.
      if (context == null) {
         MultiHolder holder = new MultiHolder((byte) 1, false);
         if (length != 0) {
            holders = new MultiHolder[length];

            for (int i = 0; i < length; ++i) {
               holders[i] = new MultiHolder((byte) 1, false);
            }
         }

         return new AnnotatedMethod(config, method, holder, holders);
      } else if (length == 0) {
         ComposeUtils collector = collectorFrom(method.getDeclaredAnnotations());
         MultiHolder holder = (mixIn != null ? addAnnotations(collector, mixIn.getDeclaredAnnotations()) : collector).createDefaultState();
         return new AnnotatedMethod(config, method, holder, holders);
      } else {
         ComposeUtils collector = collectorFrom(method.getDeclaredAnnotations());
         MultiHolder holder = (mixIn != null ? addAnnotations(collector, mixIn.getDeclaredAnnotations()) : collector).createDefaultState();
         // Parameter merging goes through toParameterAnnotations, which returns EMPTY_HOLDERS when
         // annotations are disabled, even though the method has parameters.
         MultiHolder[] parameterHolders = this.toParameterAnnotations(method.getParameterAnnotations(), mixIn == null ? null : mixIn.getParameterAnnotations());
         return new AnnotatedMethod(config, method, holder, parameterHolders);
      }
   }

   public final AnnotatedConstructor resolveConstructor(ConstructorInfo info, ConstructorInfo mixIn) {
      MapperConfig config = (MapperConfig) this.config;
      int count = info.parameterCount;
      Constructor constructor = info.constructor;
      // A negative parameterCount means the count has not been computed yet; it is counted once
      // here and cached on info.
      if (count < 0) {
         count = constructor.getParameterTypes().length;
         info.parameterCount = count;
      }

      ResolverContext context = (ResolverContext) this.context;
      MultiHolder[] holders = EMPTY_HOLDERS;
      if (context == null) {
         MultiHolder holder = new MultiHolder((byte) 1, false);
         if (count != 0) {
            holders = new MultiHolder[count];

            for (int i = 0; i < count; ++i) {
               holders[i] = new MultiHolder((byte) 1, false);
            }
         }

         return new AnnotatedConstructor(config, constructor, holder, holders);
      } else if (count == 0) {
         MultiHolder holder = this.mergeAnnotations(info, mixIn);
         return new AnnotatedConstructor(config, constructor, holder, holders);
      }

      Annotation[][] parameterAnnotations = info.parameterAnnotations;
      if (parameterAnnotations == null) {
         parameterAnnotations = constructor.getParameterAnnotations();
         info.parameterAnnotations = parameterAnnotations;
      }

      int length = parameterAnnotations.length;
      Annotation[][] mixInAnnotations = null;
      MultiHolder[] parameterHolders = null;
      // getParameterAnnotations can report fewer entries than the constructor has parameters, so
      // the array is padded at the front to line up with the real parameters. For example, an
      // inner-class constructor Inner(String s) has count 2 and one annotation set, so padded
      // becomes {EMPTY_ANNOTATIONS, set for s}. In the padded cases, mix-in parameter annotations
      // are not merged.
      if (count != length) {
         Class declaringClass = constructor.getDeclaringClass();
         Annotation[] noAnnotations = AnnotationCache.NO_ANNOTATIONS;
         Annotation[][] padded;
         if (Enum.class.isAssignableFrom(declaringClass) && count == parameterAnnotations.length + 2) {
            // enum constructors take two leading parameters that carry no annotations
            padded = new Annotation[parameterAnnotations.length + 2][];
            System.arraycopy(parameterAnnotations, 0, padded, 2, parameterAnnotations.length);
            parameterHolders = this.toParameterAnnotations(padded, null);
            parameterAnnotations = padded;
         } else if (declaringClass.isMemberClass() && count == parameterAnnotations.length + 1) {
            // inner class constructors take the enclosing instance first
            padded = new Annotation[parameterAnnotations.length + 1][];
            System.arraycopy(parameterAnnotations, 0, padded, 1, parameterAnnotations.length);
            padded[0] = EMPTY_ANNOTATIONS;
            parameterHolders = this.toParameterAnnotations(padded, null);
            parameterAnnotations = padded;
         }

         // This is reached only when neither padding rule matched, so parameterAnnotations.length
         // in the message is still the original, unpadded length.
         if (parameterHolders == null) {
            String message = String.format("Internal error: constructor for %s has mismatch: %d parameters; %d sets of annotations",
                  constructor.getDeclaringClass().getName(), count, parameterAnnotations.length);
            throw new IllegalStateException(message);
         }
      } else {
         if (mixIn != null) {
            mixInAnnotations = mixIn.parameterAnnotations;
            if (mixInAnnotations == null) {
               mixInAnnotations = mixIn.constructor.getParameterAnnotations();
               mixIn.parameterAnnotations = mixInAnnotations;
            }
         }

         parameterHolders = this.toParameterAnnotations(parameterAnnotations, mixInAnnotations);
      }

      // Constructor-level annotations, own and then mix-in, are merged only after the parameter
      // holders have been built.
      MultiHolder holder = this.mergeAnnotations(info, mixIn);
      return new AnnotatedConstructor(config, constructor, holder, parameterHolders);
   }

   /**
    * Leaves mixInResolver null, so a resolver built this way never applies mix-ins in
    * collectFields.
    */
   public AnnotatedMemberResolver(ResolverContext context, MapperConfig config, boolean annotationsEnabled) {
      super(context);
      this.config = config;
      this.annotationsEnabled = annotationsEnabled;
   }
}
