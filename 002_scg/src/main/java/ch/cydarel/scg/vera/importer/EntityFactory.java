/*
 * Turns JDT bindings into model entities and stores each in the repository under the key GuidUtil
 * gives it, returning the stored entity when that key is already present. typeFor sorts a binding
 * by kind. classFor, methodFor, parameterFor and attributeFor build entities whose container,
 * parent type or declared type come from recursive calls back into the factory. Each new entity is
 * added to the repository before its references are resolved. So a cycle, such as a class type
 * variable whose container lookup leads back to its class, finds the partly built entity instead
 * of recursing without end. setRelationshipCreator must be called before classFor first builds a
 * class.
 */
package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.famix.core.entities.ArrayType;
import ch.cydarel.scg.famix.core.entities.Attribute;
import ch.cydarel.scg.famix.core.entities.Class;
import ch.cydarel.scg.famix.core.entities.ContainerEntity;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.core.entities.Parameter;
import ch.cydarel.scg.famix.core.entities.PrimitiveType;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.famix.javaee.IParameterizableEntity;
import ch.cydarel.scg.famix.javaee.entities.JavaEEClass;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.famix.javaee.entities.TypeArgument;
import ch.cydarel.scg.famix.javaee.entities.TypeVariable;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class EntityFactory {
	/**
	 * Shared store that every lookup in this class checks first, so each key yields one entity per
	 * repository.
	 */
	private final IJavaModelRepository repo;
	/**
	 * Must be set through setRelationshipCreator before the first classFor call that creates a
	 * class, because classFor dereferences it.
	 */
	private RelationshipCreator relationshipCreator = null;

	EntityFactory(IJavaModelRepository repository) {
		this.repo = repository;
	}

	void setRelationshipCreator(RelationshipCreator relationshipCreator) {
		this.relationshipCreator = relationshipCreator;
	}

	/**
	 * All unnamed packages get DEFAULT_PACKAGE_GUID, so they resolve to one entity; other packages
	 * are keyed by their binding key.
	 */
	public Package packageFor(final IPackageBinding binding) {
		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(Package.class, guid);
		}

		Package pack = packageWithNameFrom(guid);

		repo.add(guid, pack);
		pack.setSource(IJavaElement.class, binding.getJavaElement());

		return pack;
	}

	/**
	 * Builds the package entity by replacing each slash in the key with a dot, so "a/b/c" gives
	 * the name "a.b.c". Also used by PackageImporter to create missing parent packages.
	 */
	public static Package packageWithNameFrom(String guid) {
		String name = guid.replaceAll("/", ".");

		// Every unnamed package maps to the one shared default package, whose name is set again on
		// each call; a call starts a new model, so the types of an earlier import are dropped.
		Package pack = name.equals(GuidUtil.DEFAULT_PACKAGE_GUID)
				? Package.DEFAULT_PACKAGE
				: new Package(guid);

		pack.setName(name);
		if (pack == Package.DEFAULT_PACKAGE) pack.getTypes().clear();

		return pack;
	}

	/**
	 * The order of checks decides the entity kind. Wildcard, capture and null bindings are not
	 * handled here; they fall through to classFor, whose assertions reject them when assertions
	 * are enabled.
	 */
	public Type typeFor(ITypeBinding binding) {
		assert binding != null;

		if (binding.isPrimitive())
			return primitiveTypeFor(binding);
		if (binding.isArray())
			return arrayTypeFor(binding);
		if (binding.isTypeVariable())
			return typeVariableFor(binding);
		else
			return classFor(binding);
	}

	private PrimitiveType primitiveTypeFor(final ITypeBinding binding) {
		assert binding.isPrimitive();

		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(PrimitiveType.class, guid);
		}

		PrimitiveType prim = new PrimitiveType(guid);

		repo.add(guid, prim);

		prim.setName(NameUtil.nameFor(binding));

		return prim;
	}

	private ArrayType arrayTypeFor(ITypeBinding binding) {
		assert binding.isArray();

		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(ArrayType.class, guid);
		}

		ArrayType arr = new ArrayType(guid);

		// Registered before the component type is resolved, so a lookup that reaches this key
		// again returns this instance.
		repo.add(guid, arr);

		arr.setName(NameUtil.nameFor(binding));

		// Nested arrays recurse one level at a time: int[][] gets component int[], which gets
		// component int.
		arr.setComponentType(typeFor(binding.getComponentType()));

		// NOTE array types can't be parameterized
		// but they can be parameterized-type parameters

		return arr;
	}

	private TypeVariable typeVariableFor(ITypeBinding binding) {
		containerOf(binding); // creates & stores type variables into appropriate container

		String guid = GuidUtil.guidFor(binding);

		// Holds because containerOf has built the declaring class or method, and building it ran
		// createTypeParametersFor, which stored this variable.
		assert repo.contains(guid) : binding;

		return repo.get(TypeVariable.class, guid);
	}

	/**
	 * For type parameters like <T, S> of a generic class.
	 */
	private void createTypeParametersFor(ITypeBinding[] paramBindings) {
		if (paramBindings.length == 0) return;

		// Two passes are needed. Every variable is created before any bound is resolved, so in <T,
		// S extends T> the bound T is already stored when S's bounds are set. Otherwise
		// typeVariableFor would find the container built but T missing.
		Map<ITypeBinding, TypeVariable> params = new HashMap<>();

		for (ITypeBinding binding : paramBindings) {
			params.put(binding, typeVariableWithoutBoundsFor(binding));
		}

		for (ITypeBinding binding : paramBindings) {
			setTypeVariableBounds(params.get(binding), binding);
		}
	}

	private TypeVariable typeVariableWithoutBoundsFor(ITypeBinding binding) {
		assert binding.isTypeVariable();

		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(TypeVariable.class, guid);
		}

		TypeVariable var = new TypeVariable(guid);

		repo.add(guid, var);

		var.setName(NameUtil.nameFor(binding));
		var.setGenericEntity(genericEntityFor(binding));
		var.setSource(IJavaElement.class, binding.getJavaElement());

		return var;
	}

	private void setTypeVariableBounds(TypeVariable var, ITypeBinding binding) {
		// Each bound becomes an upper bound, so <T extends Number & Comparable<T>> gives T two
		// upper bounds.
		for (ITypeBinding bound : binding.getTypeBounds()) {
			var.addUpperBound(typeFor(bound));
		}
	}

	/**
	 * For actual arguments like <Integer, String> of a generic class type.
	 *
	 * Not for type arguments of generic methods!
	 */
	private void createTypeArgumentsFor(JavaEEClass parameterizedType, ITypeBinding binding) {
		// For a generic declaration, the erasure is the type itself and there are no arguments.
		// For a parameterized type, the erasure is the generic type, built here if needed so that
		// its type parameters exist.
		ITypeBinding[] args = binding.getTypeArguments();
		JavaEEClass genericType = classFor(binding.getErasure());
		List<TypeVariable> params = genericType.getTypeParameters();

		// in case of a raw type, there are no args
		assert args.length == 0 || args.length == params.size()
			: String.format("%d args for %d params (%s)", args.length, params.size(), genericType.getFullName());

		// Arguments are matched to parameters by position: for a class declared with <K, V>, the
		// arguments <String, Integer> pair String with K and Integer with V.
		Iterator<TypeVariable> paramsIterator = params.iterator();

		for (ITypeBinding argBinding : args) {
			TypeArgument arg = new TypeArgument();

			arg.setParameterizedEntity(parameterizedType);
			arg.setCorrespondingTypeParameter(paramsIterator.next());
			arg.setSource(IJavaElement.class, binding.getJavaElement());

			if (argBinding.isWildcardType()) {
				arg.setIsWildcard(true);
				// "? extends Number" records Number as the only upper bound, and "? super Integer"
				// records Integer as the lower bound. An unbounded "?" has a null bound and sets
				// neither.
				if (argBinding.getBound() != null) {
					Type bound = typeFor(argBinding.getBound());
					if (argBinding.isUpperbound())
						arg.setUpperBounds(Collections.singletonList(bound));
					else
						arg.setLowerBound(bound);
				}
			} else {
				arg.setIsWildcard(false);
			}

			if (argBinding.isCapture()) {
				arg.setIsCapture(true);
			}

			List<Type> bounds = new LinkedList<>();

			for (ITypeBinding bound : argBinding.getTypeBounds()) {
				bounds.add(typeFor(bound));
			}

			// A wildcard's upper bound set above stays.
			if (arg.getUpperBounds() == null)
				arg.setUpperBounds(bounds);
		}
	}

	/**
	 * Returns the one class entity for this binding's key. Its container, flags, source, type
	 * parameters, type arguments and supertypes are set only the first time, when the entity is
	 * built.
	 */
	public JavaEEClass classFor(ITypeBinding binding) {
		assert !binding.isPrimitive();
		assert !binding.isArray();
		assert !binding.isNullType();
		assert !binding.isTypeVariable();
		assert !binding.isWildcardType();
		assert !binding.isCapture();

		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(JavaEEClass.class, guid);
		}

		JavaEEClass clazz = new JavaEEClass(guid);

		// Must come before the steps below, because containerOf, the type-parameter pass and
		// createTypeArgumentsFor can all reach this same binding again and need to find it stored.
		repo.add(guid, clazz);

		clazz.setName(NameUtil.nameFor(binding));
		clazz.setContainer(containerOf(binding));
		clazz.setIsInterface(binding.isInterface());
		clazz.setAnonymous(binding.isAnonymous());
		clazz.setEnum(binding.isEnum());
		clazz.setSource(IJavaElement.class, binding.getJavaElement());

		// Type parameters are created before arguments and supertypes, so any later
		// typeVariableFor call for one of them finds it stored.
		createTypeParametersFor(binding.getTypeParameters());
		createTypeArgumentsFor(clazz, binding);

		relationshipCreator.createSuperInheritancesFor(clazz, binding);

		return clazz;
	}

	private IParameterizableEntity genericEntityFor(ITypeBinding binding) {
		assert binding.isTypeVariable();
		// Relies on the container of a type variable being a generic class or method.
		return (IParameterizableEntity) containerOf(binding);
	}

	private ContainerEntity containerOf(ITypeBinding binding) {
		if (binding.isPrimitive()) return null;
		if (binding.isArray()) return null;
		if (binding.isNullType()) return null;
		if (binding.isWildcardType()) return null;
		if (binding.isCapture()) return null;

		IMethodBinding declaringMethod = binding.getDeclaringMethod();
		ITypeBinding declaringClass = binding.getDeclaringClass();

		// The method wins when it belongs to the same class as the binding, or when there is no
		// declaring class. For example, a local class declared in method m of class A, or a type
		// variable of a generic method, is contained by the method. Top-level types fall through
		// to their package.
		if (declaringMethod != null && (declaringClass == null || declaringClass.equals(declaringMethod.getDeclaringClass()))) {
			return methodFor(declaringMethod);
		} else if (declaringClass != null) {
			return typeFor(declaringClass);
		} else {
			return packageFor(binding.getPackage());
		}
	}

	public JavaEEMethod methodFor(final IMethodBinding binding) {
		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(JavaEEMethod.class, guid);
		}

		JavaEEMethod method = new JavaEEMethod(guid);

		repo.add(guid, method);

		method.setName(NameUtil.nameFor(binding));
		// Static methods are marked as having class scope.
		method.setHasClassScope(Flags.isStatic(binding.getModifiers()));
		method.setParentType(typeFor(binding.getDeclaringClass()));

		// NOTE type parameters need to be created on the fly, because parameter and return types might reference them
		createTypeParametersFor(binding.getTypeParameters());

		// Taken from the generic declaration, so for a parameterized method the declared return
		// type stays the type variable rather than the substituted type.
		method.setDeclaredReturnType(returnTypeFor(binding));

		method.setSource(IJavaElement.class, binding.getJavaElement());

		return method;
	}

	public Parameter parameterFor(IVariableBinding binding) {
		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(Parameter.class, guid);
		}

		Parameter param = new Parameter(guid);

		repo.add(guid, param);

		param.setName(NameUtil.nameFor(binding));
		param.setDeclaredType(typeFor(binding.getType()));
		// The owning method is built through methodFor if not yet stored, and so is its class.
		param.setParentBehaviouralEntity(methodFor(binding.getDeclaringMethod()));

		param.setSource(IJavaElement.class, binding.getJavaElement());

		return param;
	}

	private Type returnTypeFor(IMethodBinding binding) {
		ITypeBinding returnType = binding.getMethodDeclaration().getReturnType();

		return typeFor(returnType);
	}

	/**
	 * @param declaringClassBinding the binding of the class declaring the fields
	 */
	public void importAttributes(FieldDeclaration node, ITypeBinding declaringClassBinding) {
		// Built once for the whole declaration, so "int a, b;" gives two attributes sharing one
		// parent class.
		Class declaringClass = classFor(declaringClassBinding);
		List<VariableDeclarationFragment> declarationFragments = node.fragments();

		for (VariableDeclarationFragment fragment : declarationFragments) {
			IVariableBinding variableBinding = fragment.resolveBinding();

			// An unresolved fragment is logged and skipped, and the remaining fragments are still
			// imported.
			if (variableBinding == null) {
				Vera.LOG.warning(
						"Unresolvable variable binding: " + fragment.getName() +
						" in:\n" +
						fragment
				);
				continue;
			}

			attributeFor(variableBinding, declaringClass);
		}
	}

	/**
	 * Looks up or builds the declaring class from the binding, then builds the attribute.
	 */
	public Attribute attributeFor(IVariableBinding binding) {
		return attributeFor(binding, classFor(binding.getDeclaringClass()));
	}

	private Attribute attributeFor(IVariableBinding binding, Class declaringClass) {
		String guid = GuidUtil.guidFor(binding);

		if (repo.contains(guid)) {
			return repo.get(Attribute.class, guid);
		}

		Attribute attr = new Attribute(guid);

		repo.add(guid, attr);

		attr.setName(NameUtil.nameFor(binding));
		attr.setParentType(declaringClass);
		attr.setDeclaredType(typeFor(binding.getType()));
		attr.setSource(IJavaElement.class, binding.getJavaElement());

		return attr;
	}

}
